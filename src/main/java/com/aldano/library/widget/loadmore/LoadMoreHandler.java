/*
 * Single callback the load-more container calls, passing itself as argument.
 */
package com.aldano.library.widget.loadmore;

/**
 * 列表滑到底部、还有更多数据时回调，加载下一页
 */
public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer container);
}
