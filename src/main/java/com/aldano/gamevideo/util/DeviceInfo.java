/*
 * Reads the app's own version name from the package manager.
 */
package com.aldano.gamevideo.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 设备与应用信息
 */
public class DeviceInfo {

    /**
     * 当前应用的版本名，取不到时为空串（不返回null）
     */
    public static String getVersionName(Context context) {
        // Any lookup failure or a missing versionName falls through to the empty string.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
