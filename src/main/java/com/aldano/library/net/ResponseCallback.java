/*
 * Abstract root of the network callback types; the String and JSON subclasses each implement
 * deliver by reshaping the same arguments into their own abstract method.
 */
package com.aldano.library.net;

import org.json.JSONObject;

/**
 * 功能：网络请求回调基类
 * <p>
 * HttpUtils calls onPreRequest() before it sends a request (false = do not send), then
 * deliver(...) on the main thread once per network attempt, failures included; a
 * FIRST_CACHE_THEN_REQUEST request gets an earlier deliver with isCache = true.
 * data is the payload (not the envelope) and null on failure; code 200 = ok, anything else is a
 * failure; msg is the server's or the failure's message.
 * Instances are reused across requests, so a subclass keeps no per-request state here.
 */
public abstract class ResponseCallback {

    /**
     * 请求前调用，返回true继续请求
     */
    public boolean onPreRequest() {
        // By default every request proceeds.
        return true;
    }

    /**
     * 把结果交给子类的回调方法
     */
    public abstract void deliver(JSONObject data, int code, String msg, boolean isCache);
}
