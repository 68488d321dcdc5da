/*
 * Thin wrapper over a Handler bound to the main looper, so posted Runnables run on the main thread
 * whatever thread posts them.
 */
package com.aldano.library.runtime;

import android.os.Handler;
import android.os.Looper;

/**
 * 功能：主线程Handler
 * <p>
 * A posted Runnable is held until it runs or is removed, so a fire-and-forget
 * new WeakHandler().postDelayed(...) still runs. removeCallbacks... only reaches Runnables posted
 * through the same instance.
 */
public class WeakHandler {
    /**
     * Each instance has its own Handler; that is what limits removal to this instance's posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    /**
     * token为null时移除此实例发出的所有Runnable
     */
    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
