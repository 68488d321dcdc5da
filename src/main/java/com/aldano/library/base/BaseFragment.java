/*
 * Adds a visibility check to the support Fragment: it must be attached, not hidden, and have a
 * VISIBLE root view.
 */
package com.aldano.library.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 功能：Fragment基类
 */
public class BaseFragment extends Fragment {

    /**
     * 是否正在显示：已添加、未隐藏，且视图存在并为VISIBLE
     */
    public boolean isVisible(Context context) {
        return isAdded() && !isHidden() && getView() != null && getView().getVisibility() == View.VISIBLE;
    }
}
