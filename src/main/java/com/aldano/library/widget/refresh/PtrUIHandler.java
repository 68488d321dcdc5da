package com.aldano.library.widget.refresh;

/**
 * 下拉刷新头部的界面回调，通过 PtrFrameLayout.addPtrUIHandler 注册
 */
public interface PtrUIHandler {

    /**
     * 回到初始位置，一次下拉或刷新结束
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * 开始刷新（松手时已超过刷新位置）
     */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * 刷新完成，头部开始收回
     */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * 头部位置变化。offset是内容下移的像素，refreshOffset是松手即可刷新的位置（头部高度）
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, int offset, int refreshOffset);
}
