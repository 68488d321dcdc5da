/*
 * Plain ProgressBar subclass whose constructors pass straight to the platform, so it draws the
 * default indeterminate spinner and adds nothing.
 */
package com.aldano.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆形加载进度（系统默认的转圈样式）
 */
public class ProgressBarCircular extends ProgressBar {

    public ProgressBarCircular(Context context) {
        super(context);
    }

    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
