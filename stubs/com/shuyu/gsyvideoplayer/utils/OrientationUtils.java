/*
 * Stand-in for GSYVideoPlayer's OrientationUtils (com.shuyu.gsyvideoplayer.utils), which is not
 * served. The app only declares a field of this type and never creates or calls one.
 */
package com.shuyu.gsyvideoplayer.utils;

/**
 * No members, unlike the library's class.
 */
public class OrientationUtils {
}
