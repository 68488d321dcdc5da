/*
 * Stand-in for UMeng analytics (com.umeng.analytics.MobclickAgent), a service not reachable here:
 * nothing is sent; each call is recorded in memory as a line ("event <id> <params>",
 * "pageStart <name>", "pageEnd <name>", "resume <context class>", "pause <context class>",
 * "killProcess <context class>") that getRecords() reads back.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> records = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        record("event " + eventId + " " + params);
    }

    public static void onPageStart(String pageName) {
        record("pageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("pageEnd " + pageName);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }

    public static void onKillProcess(Context context) {
        record("killProcess " + context.getClass().getName());
    }

    /**
     * The recorded lines, oldest first.
     */
    public static synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }

    private static synchronized void record(String line) {
        records.add(line);
    }
}
