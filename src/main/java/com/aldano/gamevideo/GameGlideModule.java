/*
 * Configures Glide as it builds its singleton. The memory cache and bitmap pool are sized at 1.2
 * times the library's computed defaults. The disk cache is placed in the app's image folder with a
 * fixed byte limit. Manifest parsing is switched off, so options come only from this module.
 */
package com.aldano.gamevideo;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

public final class GameGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);

        // LruResourceCache 内存缓存，图片池，均为默认大小的1.2倍
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // The cast truncates toward zero. For example, a default of 10,000,001 bytes gives
        // 12,000,001.2, which is stored as 12,000,001.
        builder.setMemoryCache(new LruResourceCache((int)(1.2 * defaultMemoryCacheSize)));
        builder.setBitmapPool(new LruBitmapPool((int)(1.2 * defaultBitmapPoolSize)));

        // 磁盘缓存放在图片目录，100MB
        builder.setDiskCache(new DiskLruCacheFactory(GameVideoApp.imagePath, 104_857_600));

    }

    @Override
    public boolean isManifestParsingEnabled() {
        // 防清单分析
        return false;
    }
}
