/*
 * Static pass-throughs to MobclickAgent. Events are reported under the UMConstant's enum constant
 * name, with an optional string map, and page start and end calls mark named page views.
 */
package com.aldano.gamevideo.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengAnalytics {

    public static void trackEventWithParams(Context context, UMConstant umid, Map<String, String> params) {
        MobclickAgent.onEvent(context, umid.name(), params);
    }

    public static void trackEvent(Context context, UMConstant umid) {
        MobclickAgent.onEvent(context, umid.name());
    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }
}
