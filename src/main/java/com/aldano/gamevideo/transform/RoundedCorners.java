/*
 * A Glide transformation that redraws an image at its own size with its corners rounded. The
 * radius is given in dp and turned into pixels once, at construction.
 */
package com.aldano.gamevideo.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 对图片进行圆角处理
 */
public class RoundedCorners extends BitmapTransformation {
    private final float radius;

    public RoundedCorners() {
        // Uses a default radius of 5 dp.
        this(5);
    }

    public RoundedCorners(int pixel) {
        Resources resources = Resources.getSystem();
        // Uses the system display density, so 5 dp on a density of 3.0 gives a 15 px radius.
        radius = resources.getDisplayMetrics().density * pixel;
    }

    /**
     * The target size is ignored, and the output has the source's width and height.
     */
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // ARGB_8888 keeps an alpha channel for the cut corners. If pool.get yields null, a new
        // bitmap of the source's size is made.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectf = new RectF(0, 0, source.getWidth(), source.getHeight());
        // The rectangle covers the whole bitmap, so only the four corners are left unpainted.
        canvas.drawRoundRect(rectf, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The radius is part of the key, so instances with different radii cache separately, for
        // example the class name followed by 15.0.
        messageDigest.update((getClass().getName() + radius).getBytes(CHARSET));
    }
}
