/*
 * Extends Glide's RequestOptions so that every setter returns a GlideOptions, and chained calls
 * stay in this type without casts. Each method calls the matching base setter and casts the
 * result. The cast holds because the base returns the same object or a clone of it. A few added
 * methods give separate names to overloads (resource ids, typed transforms), and lifetime builds
 * cache expiry from a time-bucketed signature. As in the base class, a later call to the same
 * setter replaces the earlier value.
 */
package com.aldano.gamevideo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

/**
 * RequestOptions whose setters return GlideOptions, for GlideRequest and GlideRequests. The
 * overrides only narrow the return type: the base setters return these same options (or a clone of
 * them, which is a GlideOptions too). The methods whose names RequestOptions lacks map onto its
 * setters.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @CheckResult
    public GlideOptions placeholderRes(@DrawableRes int resourceId) {
        // The Res suffix keeps this resource-id overload apart from placeholder(Drawable), which
        // is overridden below.
        return (GlideOptions) super.placeholder(resourceId);
    }

    @CheckResult
    public GlideOptions fallbackRes(@DrawableRes int resourceId) {
        // The fallback is shown when the model passed to load is null, while error covers loads
        // that fail.
        return (GlideOptions) super.fallback(resourceId);
    }

    @CheckResult
    public GlideOptions errorRes(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @CheckResult
    public GlideOptions resourceClass(@NonNull Class<?> clazz) {
        // Sets the class the resource is decoded into, for example Bitmap.class.
        return (GlideOptions) super.decode(clazz);
    }

    @CheckResult
    public <T> GlideOptions transformByType(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        // Applies the transformation only to resources of resourceClass. Unlike
        // optionalTransformByType, a load whose result type has no registered transformation fails
        // instead of passing through.
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @CheckResult
    public <T> GlideOptions optionalTransformByType(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        // Same as transformByType, but resources of other types pass through untransformed.
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * The transformations run in the given order as one combined transformation.
     */
    @CheckResult
    @SafeVarargs
    public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // @SafeVarargs needs a method that cannot be overridden, hence final. For example,
        // transform(a, b) runs a on the decoded bitmap, then b on a's output.
        return (GlideOptions) super.transforms(transformations);
    }

    /**
     * true is the same as dontAnimate(); false lets animated GIFs play again.
     */
    @CheckResult
    public GlideOptions dontAnimate(boolean dontAnimate) {
        // Writes the same GifOptions key that the no-argument dontAnimate sets, so whichever call
        // comes last decides.
        return (GlideOptions) super.set(GifOptions.DISABLE_ANIMATION, dontAnimate);
    }

    /**
     * Cached copies live for lifetime seconds: the signature changes with each period, so the next
     * load after it goes to the source. 0 keeps the image out of both caches.
     */
    @CheckResult
    public GlideOptions lifetime(@IntRange(from = 0) int lifetime) {
        // Zero is handled before the division below, which would otherwise divide by zero.
        if (lifetime == 0) {
            return skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        // The key is the index of the current period since the epoch. With lifetime 3600, a load
        // at millis 7,250,000 gets key 2 (7,250,000 / 3,600,000), and every load until 10,800,000
        // reuses it. Periods start on epoch multiples, not at the load, so a copy cached late in a
        // period expires sooner. The long multiply keeps large lifetimes from overflowing int.
        return signature(new ObjectKey(System.currentTimeMillis() / (lifetime * 1000L)));
    }

    @Override
    @CheckResult
    public <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Loads at this fraction of the target size; for example, 0.5 for a 400 by 400 view
        // decodes about 200 by 200.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @Override
    @CheckResult
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        // With true, a load that misses both caches fails rather than fetching from the source.
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    public GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    public GlideOptions fallback(@Nullable Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @Override
    @CheckResult
    public GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @Override
    @CheckResult
    public GlideOptions theme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    @CheckResult
    public GlideOptions skipMemoryCache(boolean skip) {
        // Covers only the memory cache; the disk cache follows diskCacheStrategy.
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    public GlideOptions override(int width, int height) {
        // Fixes the decode size in pixels instead of measuring the target view.
        return (GlideOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    public GlideOptions signature(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    @CheckResult
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @Override
    @CheckResult
    public GlideOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (GlideOptions) super.encodeQuality(quality);
    }

    @Override
    @CheckResult
    public GlideOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        // Picks which video frame to decode, in microseconds; 2,000,000 takes the frame at two
        // seconds.
        return (GlideOptions) super.frame(frameTimeMicros);
    }

    @Override
    @CheckResult
    public GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @Override
    @CheckResult
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    public GlideOptions timeout(@IntRange(from = 0) int timeoutMs) {
        return (GlideOptions) super.timeout(timeoutMs);
    }

    @Override
    @CheckResult
    public GlideOptions optionalCenterCrop() {
        // The optional variants skip resource types that have no matching transformation, while
        // the plain variants make such a load fail.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    @CheckResult
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    @CheckResult
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @Override
    @CheckResult
    public GlideOptions dontTransform() {
        // Clears the transformations set earlier in the chain.
        return (GlideOptions) super.dontTransform();
    }

    @Override
    @CheckResult
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    public GlideOptions apply(@NonNull RequestOptions other) {
        // Options set on other replace the matching ones here, and the merged object is returned.
        return (GlideOptions) super.apply(other);
    }
}
