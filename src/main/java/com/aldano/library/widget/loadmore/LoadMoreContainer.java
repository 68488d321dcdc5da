package com.aldano.library.widget.loadmore;

/**
 * 加载更多的容器，回调LoadMoreHandler时作为参数传回
 */
public interface LoadMoreContainer {
}
