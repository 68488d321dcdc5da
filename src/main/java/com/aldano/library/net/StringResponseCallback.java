/*
 * Adapts ResponseCallback for subclasses that want the payload as JSON text.
 */
package com.aldano.library.net;

import org.json.JSONObject;

/**
 * 功能：返回字符串数据的回调
 */
public abstract class StringResponseCallback extends ResponseCallback {

    @Override
    public void deliver(JSONObject data, int code, String msg, boolean isCache) {
        // A null payload stays null rather than becoming the text "null"; extra is always 0.
        onStringResponse(data == null ? null : data.toString(), code, msg, 0, isCache);
    }

    public abstract boolean onStringResponse(String data, int code, String msg, int extra, boolean isCache);
}
