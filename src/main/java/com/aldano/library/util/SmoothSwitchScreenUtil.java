/*
 * One call that adds FLAG_LAYOUT_IN_SCREEN to the activity's window; nothing in this class ever
 * clears the flag again.
 */
package com.aldano.library.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 功能：全屏和非全屏页面之间平滑切换
 */
public class SmoothSwitchScreenUtil {

    /**
     * 在super.onCreate之前调用。窗口铺满整个屏幕（状态栏区域由系统留出），状态栏出现或消失时
     * 窗口不再改变大小，内容不会跳动。
     */
    public static void smoothSwitchScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }
}
