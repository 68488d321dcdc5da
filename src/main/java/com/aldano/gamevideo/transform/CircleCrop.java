/*
 * A Glide transformation that cuts the largest centered square out of an image and paints it as a
 * circle on an ARGB_8888 bitmap.
 */
package com.aldano.gamevideo.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleCrop extends BitmapTransformation {

	/**
	 * outWidth and outHeight are ignored, and the side of the result is the shorter side of the
	 * input.
	 */
	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
	}

	private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
		if (source == null) return null;

		int size = Math.min(source.getWidth(), source.getHeight());

		// The offsets center the square: a 200x100 image gives size 100 and a crop starting at x
		// 50, y 0.
		Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
				(source.getHeight() - size) / 2, size, size);
		// If pool.get yields null, a new bitmap of the same size and config is made.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);
		float r = size / 2f;
		// The circle touches all four edges, and pixels outside it are not painted.
		canvas.drawCircle(r, r, r, paint);
		return result;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		// Only the class name is hashed, which suffices because the transformation has no
		// settings.
		messageDigest.update(getClass().getName().getBytes(CHARSET));
	}
}
