/*
 * Adapts ResponseCallback for subclasses that want the JSON payload as is.
 */
package com.aldano.library.net;

import org.json.JSONObject;

/**
 * 功能：返回JSON数据的回调
 */
public abstract class JsonResponseCallback extends ResponseCallback {

    public JsonResponseCallback() {
    }

    @Override
    public void deliver(JSONObject data, int code, String msg, boolean isCache) {
        // extra is always 0 here, and the boolean return value is ignored.
        onJsonResponse(data, code, msg, 0, isCache);
    }

    public abstract boolean onJsonResponse(JSONObject data, int code, String msg, int extra, boolean isCache);
}
