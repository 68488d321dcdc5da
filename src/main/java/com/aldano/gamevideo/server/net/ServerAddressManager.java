/*
 * Gives the base addresses the app talks to. The status and share base comes from
 * GameVideoApp.networkHost through a switch, while the HTTP, user and image domains are cached in
 * static fields backed by UserManager. updateDomain and resetDomain write both the cache and
 * UserManager together, so the two stay in step.
 */
package com.aldano.gamevideo.server.net;

import android.text.TextUtils;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.account.UserManager;

public class ServerAddressManager {

    private static final String DEFAULT_BASE_ADDRESS = "http://gvapi.example/";

    private static String httpServerDomain = "";
    private static String userServerDomain = "";
    /**
     * Starts non-empty, so getImageServerDomain returns this default without asking UserManager
     * until resetDomain clears it.
     */
    private static String imageServerDomain = "http://image.example/";

    public static String SHARE_DEFAULT_LOGO_URL = "http://image.example/app_logo.png";

    public static String getServerStateDomain() {
        String mCurrentDomain = "";
        switch (GameVideoApp.networkHost) {
        case DEVELOP:
            mCurrentDomain = "http://192.168.1.68:8080/gamevideo_api/";
            break;
        case DEBUG:
            mCurrentDomain = "http://192.168.1.209:8080/gamevideo_api/";
            break;
        case PUBLISH:
            mCurrentDomain = DEFAULT_BASE_ADDRESS;
            break;
        default:
            break;
        }
        return mCurrentDomain;
    }

    public static String getHttpServerDomain() {
        // The cache is filled lazily; if UserManager also gives an empty value, the field stays
        // empty and UserManager is asked again on the next call.
        if (TextUtils.isEmpty(httpServerDomain)) {
            httpServerDomain = UserManager.getInstance().getHttpDomain();
        }
        return httpServerDomain;
    }

    public static String getUserServerDomain() {
        if (TextUtils.isEmpty(userServerDomain)) {
            userServerDomain = UserManager.getInstance().getUserDomain();
        }
        return userServerDomain;
    }

    public static String getImageServerDomain() {
        if (TextUtils.isEmpty(imageServerDomain)) {
            imageServerDomain = UserManager.getInstance().getImageServerDomain();
        }
        return imageServerDomain;
    }

    /**
     * 清空用户地址信息
     */
    public static void resetDomain() {

        // After this reset, each getter falls back to UserManager, which now also holds empty
        // strings.
        httpServerDomain = "";
        userServerDomain = "";
        imageServerDomain = "";
        UserManager.getInstance().setHttpDomain("");
        UserManager.getInstance().setUserDomain("");
        UserManager.getInstance().setImageServerDomain("");
    }

    /**
     * 更新用户地址信息
     */
    public static void updateDomain(String http, String user, String img) {
        httpServerDomain = http;
        userServerDomain = user;
        imageServerDomain = img;
        UserManager.getInstance().setHttpDomain(http);
        UserManager.getInstance().setUserDomain(user);
        UserManager.getInstance().setImageServerDomain(img);
    }

    /**
     * 获取视频分享地址
     */
    public static String getVideoShareUrl(int videoId) {
        // Uses the environment base, not the cached HTTP domain; under PUBLISH with videoId 42
        // this gives DEFAULT_BASE_ADDRESS followed by "share/42.html".
        return getServerStateDomain()+"share/"+videoId+".html";
    }
}
