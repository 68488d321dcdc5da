/*
 * Asks API_Init for the server time and reduces the JSON callback to one of two listener calls.
 * The time is passed on as the raw "time" string, unparsed.
 */
package com.aldano.gamevideo.server.net;

import android.text.TextUtils;

import com.aldano.gamevideo.server.api.API_Init;
import com.aldano.library.net.JsonResponseCallback;

import org.json.JSONObject;

/**
 * 服务器时间获取
 */
public class NetWorkUtil {

    /**
     * The listener must be non-null, since every outcome calls it exactly once.
     */
    public static void getServerTime(String uid, final ServerTimeListener listener) {
        API_Init.ins().getServiceTime(uid, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(final JSONObject json, final int code, final String msg, final int extra,
                                          final boolean isCacheData) {
                // A non-200 code, a null body, or a missing or empty "time" all count as failure.
                if (code == 200 && json != null) {
                    String time = json.optString("time");
                    if (!TextUtils.isEmpty(time)) {
                        listener.onSuccess(time);
                    } else {
                        listener.onFalied();
                    }
                } else {
                    listener.onFalied();
                }
                return false;
            }
        });
    }
}
