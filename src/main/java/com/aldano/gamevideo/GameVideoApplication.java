/*
 * Sets up the app when the process starts: the shared GameVideoApp state first, then a Glide
 * instance built from GameGlideModule's options.
 */
package com.aldano.gamevideo;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

/**
 * 应用入口（清单中的 .GameVideoApplication）。
 */
public class GameVideoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: ToastUtil, DataCache, DaoFactory and the rest read GameVideoApp.app.
        GameVideoApp.getInstance().init(this);
        initGlide();
    }

    /**
     * GameGlideModule has no generated registration, so Glide would never read it. Its options
     * (caches, disk cache under imagePath) are applied here before the first image load.
     */
    private void initGlide() {
        GlideBuilder builder = new GlideBuilder();
        new GameGlideModule().applyOptions(this, builder);
        Glide glide = builder.build(this);
        // Installs this instance as the Glide singleton, so later Glide.with calls use these
        // options instead of building a default one.
        Glide.init(glide);
        // Glide implements ComponentCallbacks2, so registering it lets it trim its caches when the
        // system reports low memory.
        registerComponentCallbacks(glide);
    }
}
