/*
 * RequestManager that hands out GlideRequest builders instead of plain RequestBuilders. as creates
 * them, and the asBitmap, asGif, asDrawable, load, downloadOnly, download and asFile overrides
 * cast the superclass results to GlideRequest, so they rely on the superclass building its
 * requests through as. Options stored through setRequestOptions are always GlideOptions, because
 * other RequestOptions are first copied into a new GlideOptions. The default-option methods return
 * this manager typed as GlideRequests for chaining.
 */
package com.aldano.gamevideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {

    /**
     * Passes all four arguments to RequestManager unchanged.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                  Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Creates a GlideRequest, so loads can chain GlideRequest and GlideOptions methods.
     */
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // glide and context are RequestManager fields; passing this links each request to this
        // manager.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

        /**
         * These overrides, like downloadOnly and asFile, only recast what the superclass returns.
         */
        @Override
        public GlideRequests applyDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
        }

        @Override
        public GlideRequests setDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
        }

        /**
         * Wraps options that are not GlideOptions yet into GlideOptions before storing them.
         */
        @Override
        protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // In both branches the stored options end up as GlideOptions: an existing instance is
        // kept, and anything else is copied through apply.
        if (requestOptions instanceof GlideOptions) {
        super.setRequestOptions(requestOptions);
        } else {
        super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
        }

    @Override
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    public GlideRequest<GifDrawable> asGif() {
        // Same cast as asBitmap, for GIF drawables.
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @Override
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        // Same cast as asBitmap, for drawables.
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Returns a Drawable-typed request for any model; the cast relies on the superclass going
        // through as.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    @CheckResult
    public GlideRequest<File> downloadOnly() {
        // Returns a File-typed request, recast like the others.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @Override
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) {
        // Takes a model directly and returns a File-typed request.
        return (GlideRequest<File>) super.download(model);
    }


    @Override
    @CheckResult
    public GlideRequest<File> asFile() {
        // File-typed request, recast like downloadOnly and download.
        return (GlideRequest<File>) super.asFile();
    }
}
