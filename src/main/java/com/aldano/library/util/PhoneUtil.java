/*
 * Multiplies dp by the display density and rounds half away from zero, e.g. 10 dp at density 1.5
 * gives 15 px.
 */
package com.aldano.library.util;

import android.content.Context;

/**
 * 功能：屏幕单位换算
 */
public class PhoneUtil {

    /**
     * dp转px，四舍五入（负数对称，如-0.5 px得-1）
     */
    public static int dipToPixel(float dip, Context context) {
        float px = dip * context.getResources().getDisplayMetrics().density;
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }
}
