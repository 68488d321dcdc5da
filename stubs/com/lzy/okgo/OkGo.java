/*
 * Stand-in for OkGo's entry class (com.lzy.okgo.OkGo), which is not served: holds the OkHttpClient
 * the app builds and cancels its calls by tag. All HTTP work is okhttp3's.
 */
package com.lzy.okgo;

import android.app.Application;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static OkGo instance;

    private OkHttpClient okHttpClient;

    private OkGo() {
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    /**
     * Nothing to set up: the client comes through setOkHttpClient.
     */
    public OkGo init(Application app) {
        // The app is ignored here, whereas OkGo's init keeps it as the library's context.
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    /**
     * The client given to setOkHttpClient; a default client if none was given.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Cancels the queued and running calls whose request tag equals tag; null cancels nothing.
     */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
