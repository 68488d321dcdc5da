/*
 * One banner page: createView builds the page view, and onBind fills it with one item's data.
 */
package com.aldano.gamevideo.ui.widget.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * banner 一页的视图：createView 创建视图，onBind 绑定该页数据
 */
public interface BannerHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
