/*
 * Stand-in for UMeng share's UMWeb (com.umeng.socialize.media), which is not served: a web link
 * to share.
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    @Override
    public String toUrl() {
        return url;
    }
}
