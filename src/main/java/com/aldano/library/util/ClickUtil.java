/*
 * Global click debounce based on elapsed realtime, unaffected by wall-clock changes.
 */
package com.aldano.library.util;

import android.os.SystemClock;

/**
 * 功能：防止快速重复点击
 */
public class ClickUtil {
    private static final long INTERVAL = 500;
    private static long lastClickTime = -1;

    /**
     * 距上次（非重复的）点击不到500毫秒时返回true；所有调用共用一个时间
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // e.g. clicks at 1000, 1300 and 1600 ms: 1300 is rejected and not recorded, so 1600
        // passes.
        if (lastClickTime >= 0 && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
