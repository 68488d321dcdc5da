/*
 * Renders a 100x100 red bitmap through RoundedCorners(5) and checks that the corner pixel is
 * cleared while a pixel just inside the curve stays opaque. It also checks that the disk cache key
 * differs between radii and from CircleCrop. Each key is compared by hashing what
 * updateDiskCacheKey writes into SHA-256.
 */
package com.aldano.gamevideo.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedCornersTest {
    @Test
    public void eachSizeKeepsItsOwnCornersAndCacheKey() throws Exception {
        RoundedCorners small = new RoundedCorners(5);
        RoundedCorners large = new RoundedCorners(40);
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap result = small.transform(new BitmapPoolAdapter(), source, 100, 100);
        assertEquals(0, Color.alpha(result.getPixel(0, 0)));
        // With radius 5 the arc's centre is (5,5): the centre of pixel (4,4), at (4.5,4.5), is
        // about 0.7 from it and inside the curve, while (0.5,0.5) is about 6.4 away and outside
        // it.
        assertEquals(255, Color.alpha(result.getPixel(4, 4)));
        assertFalse(Arrays.equals(digest(small), digest(large)));
        assertFalse(Arrays.equals(digest(small), digest(new CircleCrop())));
    }

    private static byte[] digest(Key key) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(messageDigest);
        return messageDigest.digest();
    }
}
