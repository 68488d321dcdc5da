/*
 * Hit-tests touches against a view's on-screen bounds and looks up the platform status bar height.
 */
package com.aldano.library.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能：View工具类
 */
public class ViewUtil {

    /**
     * 触摸点（屏幕坐标）是否落在view内
     */
    public static boolean isInsideView(MotionEvent event, View view) {
        if (event == null || view == null) {
            return false;
        }
        int[] location = new int[2];
        // Raw coordinates and getLocationOnScreen are both screen-based, so nesting and scrolling
        // don't matter. Left and top edges count as inside, right and bottom don't: a 50 x 40 view
        // at (100, 200) accepts x from 100 to under 150.
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    /**
     * 状态栏高度，取不到时返回0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
