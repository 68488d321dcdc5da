/*
 * Stand-in for UMeng analytics (com.umeng.analytics.MobclickAgent), a service not reachable here:
 * the calls the app makes, each doing nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * All bodies empty; UMeng's agent records and uploads these events.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
