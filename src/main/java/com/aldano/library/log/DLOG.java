/*
 * Global debug logging switch: all calls do nothing until init(true), and one static flag governs
 * every caller.
 */
package com.aldano.library.log;

import android.util.Log;

/**
 * 功能：调试日志，init(true)之后才输出到android.util.Log
 */
public class DLOG {
    private static final String TAG = "DLOG";
    private static boolean enabled = false;

    public static void init(boolean enable) {
        enabled = enable;
    }

    /**
     * Single-argument form logs under the fixed tag DLOG.
     */
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // Log refuses a null message, so null is written as "null".
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        // Errors use the same flag, so they are silent by default too.
        if (enabled) {
            Log.e(String.valueOf(tag), String.valueOf(msg));
        }
    }
}
