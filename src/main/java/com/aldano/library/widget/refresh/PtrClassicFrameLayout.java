/*
 * A pull-to-refresh frame preset with a HomeFrameHeader that is both the header view and a
 * registered UI handler, so its text and spinner follow pull and refresh events.
 */
package com.aldano.library.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.aldano.library.widget.refresh.header.HomeFrameHeader;

/**
 * 带默认头部（转圈和“下拉刷新”等文字）的下拉刷新容器，可再用setHeaderView换掉
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        HomeFrameHeader header = new HomeFrameHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
    }
}
