/*
 * Single entry point for loading images with Glide. Requests go through a private
 * RequestManagerRetriever whose factory builds GlideRequests, so each call is tied to the
 * lifecycle of the page behind the given Context. The result is cast back to GlideRequests. All
 * view-loading methods funnel into loadImage, which uses one resource for both loading and error;
 * loadBitmap decodes to a Bitmap and hands it to a target instead.
 */
package com.aldano.gamevideo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.aldano.gamevideo.GlideRequests;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 图片加载（Glide）。请求跟随传入Context所在页面的生命周期。
 * 头像与封面的圆形/圆角由RoundedImageView自己处理，这里只加载图片。
 */
public class ImageLoader {

    /**
     * volatile so the double-checked lazy init in getInstance publishes a fully built instance.
     */
    private static volatile ImageLoader instance;

    /**
     * 按页面取GlideRequests，与Glide.with(context)的取法相同
     */
    private final RequestManagerRetriever retriever = new RequestManagerRetriever(
            new RequestManagerRetriever.RequestManagerFactory() {
                @Override
                public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                                            Context context) {
                    return new GlideRequests(glide, lifecycle, treeNode, context);
                }
            });

    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private GlideRequests with(Context context) {
        // The cast holds because the retriever's factory only builds GlideRequests.
        return (GlideRequests) retriever.get(context);
    }

    /**
     * 加载图片到view，加载中与失败时显示placeholderRes（0为不显示）
     */
    public void loadImage(Context context, String url, int placeholderRes, ImageView view) {
        with(context).load(url).placeholderRes(placeholderRes).errorRes(placeholderRes).into(view);
    }

    /**
     * displayImage, display and loadCoverImage are plain aliases of loadImage; changing loadImage
     * changes them all.
     */
    public void displayImage(Context context, String url, int placeholderRes, ImageView view) {
        loadImage(context, url, placeholderRes, view);
    }

    public void display(Context context, String url, int placeholderRes, ImageView view) {
        loadImage(context, url, placeholderRes, view);
    }

    public void loadCoverImage(Context context, String url, int placeholderRes, ImageView view) {
        loadImage(context, url, placeholderRes, view);
    }

    /**
     * 加载为Bitmap，交给target
     */
    public void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        with(context).asBitmap().load(url).into(target);
    }
}
