package com.aldano.library.widget.refresh;

import android.view.View;

/**
 * 下拉刷新的判断和回调
 */
public interface PtrHandler {

    /**
     * 手指向下拉时询问是否可以开始下拉刷新（一般是内容已经滚到顶部）
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /**
     * 下拉超过刷新位置后松手，开始刷新；完成后调用 frame.refreshComplete()
     */
    void onRefreshBegin(PtrFrameLayout frame);
}
