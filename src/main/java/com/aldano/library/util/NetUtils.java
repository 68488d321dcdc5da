/*
 * Classifies the active network into small integer codes; isMobile only checks for code 2.
 */
package com.aldano.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能：网络状态
 */
public class NetUtils {

    /**
     * 当前是否使用移动数据网络
     */
    public static boolean isMobile(Context context) {
        return getNetWorkType(context) == 2;
    }

    /**
     * 网络类型：0 无网络，1 WiFi，2 移动数据，3 其他（如以太网）
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            // Any failure getting connectivity info counts as no network.
            e.printStackTrace();
        }
        // A network that exists but is not connected also yields 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            // Every other transport type maps to 3.
            default:
                return 3;
        }
    }
}
