/*
 * Reads this app's versionCode from PackageManager using its own package name; any lookup failure
 * is printed and reported as 0.
 */
package com.aldano.library.util;

import android.content.Context;

/**
 * 功能：应用包信息
 */
public class PackageUtil {

    /**
     * 当前版本号（versionCode），读取失败返回0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
