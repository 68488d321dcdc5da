/*
 * Builds the parameter maps for the home screen, the video section page and one section's video
 * list, and passes each to HttpUtils with the caller's tag and callback. The two page requests let
 * the caller choose how cached responses are used, while the section list always uses
 * CacheMode.DEFAULT.
 */
package com.aldano.gamevideo.server.api;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for the home endpoints. POSTs to relative paths with true; the home and video pages
 * take the CacheMode from the caller.
 */
public class API_Home {

    /**
     * volatile ensures the double-checked ins() never hands out a half-built instance.
     */
    private static volatile API_Home api = null;

    private static final String HOME_PAGE = "home/home_page";

    private static final String VIDEO_PAGE = "home/video_page";

    private static final String CHANNEL_VIDEO = "home/channel_video";

    private API_Home() {

    }

    public static API_Home ins() {
        if (api == null) {
            synchronized (API_Home.class) {
                if (api == null) {
                    api = new API_Home();
                }
            }
        }
        return api;
    }

    /**
     * 首页数据（轮播、游戏、视频列表）
     *
     * @param tag
     * @param uid
     * @param start
     * @param rows
     * @param cacheMode
     * @param mCallback
     */
    public void getHomePage(String tag, String uid, int start, int rows, CacheMode cacheMode, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("start", start);
        params.put("rows", rows);
        // cacheMode is forwarded unchanged, so the caller decides whether this request may be
        // served from OkGo's cache or must go to the network.
        HttpUtils.ins().connected(HttpMethod.POST, HOME_PAGE, tag, params, cacheMode, true, mCallback);
    }

    /**
     * 视频分区页
     *
     * @param tag
     * @param uid
     * @param cacheMode
     * @param mCallback
     */
    public void getVideoPage(String tag, String uid, CacheMode cacheMode, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // Only uid is sent; unlike getHomePage, there is no paging.
        HttpUtils.ins().connected(HttpMethod.POST, VIDEO_PAGE, tag, params, cacheMode, true, mCallback);
    }

    /**
     * 分区视频列表
     *
     * @param tag
     * @param uid
     * @param columnId 分区id
     * @param start
     * @param rows
     * @param mCallback
     */
    public void getChannelVideo(String tag, String uid, int columnId, int start, int rows, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // columnId is an int, unlike the String ids elsewhere, and is sent boxed along with start
        // and rows.
        params.put("columnId", columnId);
        params.put("start", start);
        params.put("rows", rows);
        // The mode is fixed here, so section lists cannot choose another cache mode the way the
        // two page requests can.
        HttpUtils.ins().connected(HttpMethod.POST, CHANNEL_VIDEO, tag, params, CacheMode.DEFAULT, true, mCallback);
    }
}
