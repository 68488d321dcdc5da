/*
 * Stand-in for UMeng share's SocializeUtils (com.umeng.socialize.utils), which is not served:
 * shows and closes a dialog without failing on null, on one already in that state, or on a window
 * that has gone.
 */
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) dialog.show();
        } catch (RuntimeException e) {
            // the activity is finishing: nothing to show on
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (RuntimeException e) {
            // the window has gone already
        }
    }
}
