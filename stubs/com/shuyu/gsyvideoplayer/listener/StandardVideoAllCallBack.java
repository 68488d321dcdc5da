/*
 * Stand-in for GSYVideoPlayer's StandardVideoAllCallBack (com.shuyu.gsyvideoplayer.listener), which
 * is not served: the callback type StandardGSYVideoPlayer takes; adds nothing to VideoAllCallBack.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * The library puts the thumb and blank callbacks here.
 */
public interface StandardVideoAllCallBack extends VideoAllCallBack {
}
