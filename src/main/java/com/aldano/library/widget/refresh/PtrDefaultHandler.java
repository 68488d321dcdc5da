/*
 * Default pull check: pulling is allowed only when the content view exists and cannot scroll
 * further up, that is, it sits at its top.
 */
package com.aldano.library.widget.refresh;

import android.view.View;

/**
 * 下拉刷新的默认判断
 */
public class PtrDefaultHandler {

    /**
     * 内容不能再向下滚（已在顶部）时可以下拉
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
