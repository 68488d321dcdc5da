/*
 * Stand-in for UMeng share's SHARE_MEDIA (com.umeng.socialize.bean), which is not served: the
 * platforms the app shares to and logs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Subset of UMeng's platforms.
     */
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
