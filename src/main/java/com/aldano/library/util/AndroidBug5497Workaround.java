/*
 * Tracks soft keyboard height for one activity by measuring the root view on each global layout.
 * assistActivity attaches an instance that only the ViewTreeObserver listener keeps a reference
 * to. checkKeyboard keeps the closed-state hidden height and the last reported height between
 * passes. A static helper also measures the navigation bar from display sizes.
 */
package com.aldano.library.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * 功能：监听软键盘的弹出和收起
 * <p>
 * Watches the visible frame of the activity's content view on every layout pass. The keyboard
 * counts as shown while it hides more than a quarter of the root view; its height is the part of
 * the root hidden beyond what was hidden with the keyboard closed (e.g. the navigation bar).
 * Listeners hear only changes.
 */
public class AndroidBug5497Workaround {
    private final View contentView;
    private final OnKeyboardToggleListener listener;
    /**
     * Height hidden while the keyboard is closed, refreshed on every pass below the threshold.
     */
    private int closedHiddenHeight = 0;
    /**
     * Last height reported; 0 means closed, so a first closed pass reports nothing.
     */
    private int lastKeyboardHeight = 0;

    public static void assistActivity(Activity activity, OnKeyboardToggleListener listener) {
        new AndroidBug5497Workaround(activity, listener);
    }

    private AndroidBug5497Workaround(Activity activity, OnKeyboardToggleListener listener) {
        this.listener = listener;
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    private void checkKeyboard() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int rootHeight = contentView.getRootView().getHeight();
        int hidden = rootHeight - r.bottom;
        // A root not yet laid out has height 0; skipping avoids a bogus threshold.
        if (rootHeight <= 0) {
            return;
        }
        int keyboardHeight = 0;
        // e.g. root 1920 gives threshold 480; with 144 hidden when closed and 900 hidden when
        // open, the keyboard height is 756.
        if (hidden > rootHeight / 4) {
            keyboardHeight = hidden - closedHiddenHeight;
        } else {
            // Negative hidden values clamp to 0.
            closedHiddenHeight = Math.max(hidden, 0);
        }
        if (keyboardHeight == lastKeyboardHeight) {
            return;
        }
        lastKeyboardHeight = keyboardHeight;
        if (listener != null) {
            if (keyboardHeight > 0) {
                listener.onKeyboardShown(keyboardHeight);
            } else {
                listener.onKeyboardClosed();
            }
        }
    }

    /**
     * 获取虚拟导航栏的高度（横屏时为宽度），没有导航栏时返回0
     */
    public static int getNavigationBarHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // The larger gap between real and usable size covers both orientations, e.g. 1920 real and
        // 1794 usable height gives 126.
        return Math.max(Math.max(real.y - usable.y, real.x - usable.x), 0);
    }

    public interface OnKeyboardToggleListener {
        void onKeyboardShown(int px);

        void onKeyboardClosed();
    }
}
