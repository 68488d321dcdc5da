package com.aldano.gamevideo.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aldano.gamevideo.GameVideoApp;

public class KeyboardUtil {


    /**
     * 显示键盘
     */
    public static void showKeyboard(View edit) {
        if (edit != null) {
            // Uses the application context, so the view only needs to be non-null, not attached to
            // a particular activity.
            InputMethodManager inputMethodManager = (InputMethodManager) GameVideoApp.app.getSystemService(Context.INPUT_METHOD_SERVICE);
            //得到InputMethodManager的实例
            inputMethodManager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Needs the view's window token. A view not attached to a window has none, and then nothing is
     * hidden.
     */
    public static void hideKeyboard(View edit) {
        if (edit != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) GameVideoApp.app.getSystemService(Context.INPUT_METHOD_SERVICE);
            //得到InputMethodManager的实例
            inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }

    }

    //切换软键盘的显示状态
    public static void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) GameVideoApp.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示或者隐藏键盘
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }


}
