/*
 * Reports whether external storage is mounted read-write, by comparing the platform's storage
 * state string.
 */
package com.aldano.gamevideo.ui.widget.imagepick;

import android.os.Environment;

public class ImagePickUtils {

    /**
     * 外部存储是否可用
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
