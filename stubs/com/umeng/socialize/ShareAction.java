/*
 * Stand-in for UMeng share's ShareAction (com.umeng.socialize), which is not served: what to
 * share where, handed to UMShareAPI.doShare.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

/**
 * No share() or setCallback, unlike UMeng's ShareAction; UMShareAPI.doShare reads these fields.
 */
public class ShareAction {
    final Activity activity;
    BaseMediaObject media;
    String text;
    SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** A UMImage, UMWeb or UMVideo. */
    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }
}
