/*
 * Two game requests, each built as a parameter map keyed by uid and passed to HttpUtils with the
 * caller's tag and callback.
 */
package com.aldano.gamevideo.server.api;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for the game endpoints. POSTs to relative paths with CacheMode.DEFAULT and true.
 */
public class API_Game {

    /**
     * volatile ensures the double-checked ins() never hands out a half-built instance.
     */
    private static volatile API_Game api = null;

    private static final String GAME_LIST = "game/game_list";

    private static final String SUBSCRIBE_GAME = "game/subscribe_game";

    private API_Game() {

    }

    public static API_Game ins() {
        if (api == null) {
            synchronized (API_Game.class) {
                if (api == null) {
                    api = new API_Game();
                }
            }
        }
        return api;
    }

    /**
     * 游戏列表（带订阅状态）
     *
     * @param tag
     * @param uid
     * @param mCallback
     */
    public void getGameList(String tag, String uid, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // uid is what lets the reply carry this user's subscription state.
        params.put("uid", uid);
        HttpUtils.ins().connected(HttpMethod.POST, GAME_LIST, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 订阅游戏
     *
     * @param tag
     * @param uid
     * @param gids 游戏id列表，逗号分隔
     * @param mCallback
     */
    public void subscribeGame(String tag, String uid, String gids, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // gids is passed through as one string, so the caller joins the ids with commas
        // beforehand, for example "3,7,12"; an empty string is sent unchanged.
        params.put("gids", gids);
        HttpUtils.ins().connected(HttpMethod.POST, SUBSCRIBE_GAME, tag, params, CacheMode.DEFAULT, true, mCallback);
    }
}
