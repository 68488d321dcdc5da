/*
 * Start-up requests: one fetch of the version data with no parameters, and one server-time query
 * keyed by uid, both passed to HttpUtils with a callback.
 */
package com.aldano.gamevideo.server.api;

import com.lzy.okgo.cache.CacheMode;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for the start-up endpoints. POSTs to relative paths with CacheMode.DEFAULT and true.
 */
public class API_Init {

    /**
     * volatile ensures the double-checked ins() never hands out a half-built instance.
     */
    private static volatile API_Init api = null;

    private static final String INIT_DATA = "init/init_data";

    private static final String SERVICE_TIME = "init/service_time";

    private API_Init() {

    }

    public static API_Init ins() {
        if (api == null) {
            synchronized (API_Init.class) {
                if (api == null) {
                    api = new API_Init();
                }
            }
        }
        return api;
    }

    /**
     * 初始化数据（版本信息）
     *
     * @param tag
     * @param mCallback
     */
    public void initData(String tag, ResponseCallback mCallback) {
        // The map stays empty but is still passed, so HttpUtils always receives a parameter map.
        Map<String, Object> params = new HashMap<String, Object>();
        HttpUtils.ins().connected(HttpMethod.POST, INIT_DATA, tag, params, CacheMode.DEFAULT, true, mCallback);
    }

    /**
     * 获取服务器时间，不带取消标记
     *
     * @param uid
     * @param mCallback
     */
    public void getServiceTime(String uid, ResponseCallback mCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        HttpUtils.ins().connected(HttpMethod.POST, SERVICE_TIME, null, params, CacheMode.DEFAULT, true, mCallback);
    }
}
