/*
 * Wraps UMShareAPI.getPlatformInfo to sign in through a third-party platform and reduces its
 * callbacks to two outcomes on the given UmengShareCallback. A result counts as success only when
 * the returned map holds a non-empty "uid"; the name, token and icon values are passed on as
 * found, possibly null. Errors and cancellation report a fixed message instead.
 */
package com.aldano.gamevideo.umeng;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录授权：成功时 onShareDataReady(openId, 昵称, accessToken, 头像地址)，
 * 失败或取消时 onCompleted(原因)
 */
public class ShareHelper {

    private Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 授权并获取用户信息
     *
     * @param platform 平台
     * @param callback 结果回调
     */
    public void authorize(SHARE_MEDIA platform, final UmengShareCallback callback) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // A missing map or an empty uid is treated like an error, so a success always
                // carries an openId.
                String openId = data == null ? null : data.get("uid");
                if (TextUtils.isEmpty(openId)) {
                    callback.onCompleted("授权失败");
                    return;
                }
                callback.onShareDataReady(openId, data.get("name"), data.get("accessToken"), data.get("iconurl"));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                callback.onCompleted("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                callback.onCompleted("授权取消");
            }
        });
    }
}
