/*
 * Stand-in for UMeng share's UMImage (com.umeng.socialize.media), which is not served: an image
 * to share, given by URL or as a Bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {
    final String imageUrl;
    final Bitmap bitmap;

    /**
     * Context is unused; UMeng's UMImage also loads files and resources.
     */
    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.imageUrl = null;
        this.bitmap = bitmap;
    }

    @Override
    public String toUrl() {
        return imageUrl;
    }

    public Bitmap asBitmap() {
        return bitmap;
    }
}
