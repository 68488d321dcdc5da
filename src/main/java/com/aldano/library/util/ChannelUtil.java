/*
 * Reads the distribution channel name from the app's manifest metadata and falls back to the
 * caller's default.
 */
package com.aldano.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 功能：渠道信息
 */
public class ChannelUtil {
    /**
     * Metadata key looked up on the application element.
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * 读取manifest中application的meta-data "UMENG_CHANNEL"，没有时返回默认值
     */
    public static String getChannelName(Context context, String defaultChannel) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(CHANNEL_KEY);
                // The value is read as any object and converted with toString, so a numeric
                // channel also works; empty text falls back.
                if (value != null && !TextUtils.isEmpty(value.toString())) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultChannel;
    }
}
