/*
 * Stand-in for UMeng share's UMVideo (com.umeng.socialize.media), which is not served: a video
 * link to share.
 */
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
    final String url;

    public UMVideo(String url) {
        this.url = url;
    }

    @Override
    public String toUrl() {
        return url;
    }
}
