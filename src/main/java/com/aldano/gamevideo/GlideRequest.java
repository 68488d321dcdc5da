/*
 * Typed Glide request builder. Each option method takes the options from getMutableOptions; if
 * they are GlideOptions it applies the change to them, otherwise it copies requestOptions into a
 * new GlideOptions and applies the change there. Either way it stores the result in requestOptions
 * and returns this for chaining. The apply, transition, listener, error, thumbnail, load and clone
 * overrides delegate to RequestBuilder and only cast the result, so they assume the superclass
 * returns a GlideRequest. GlideRequests creates instances through as.
 */
package com.aldano.gamevideo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * RequestBuilder whose options are applied through GlideOptions; if the current options are not
 * GlideOptions yet, they are copied into a new GlideOptions first.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Copy-style constructor. getDownloadOnlyRequest uses it to start a File request from this
     * builder's state.
     */
    GlideRequest(Class<TranscodeType> requestType, RequestBuilder<?> requestBuilder) {
        super(requestType, requestBuilder);
    }

    /**
     * Fresh-request constructor; GlideRequests.as calls it with its own Glide instance, itself and
     * its context.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> requestType, Context context) {
        super(glide, requestManager, requestType, context);
    }

    /**
     * Builds a File-typed request from this one, then applies DOWNLOAD_ONLY_OPTIONS. The apply
     * override below keeps the GlideRequest type, so no cast is needed.
     */
    @Override
    @CheckResult
    protected GlideRequest<File> getDownloadOnlyRequest() {
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Scales the target size by a factor from 0 to 1. For example, 0.5 on a 400×300 target loads
     * 200×150.
     */
    @CheckResult
    public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // This check appears in every option method: GlideOptions results are reused, while
        // anything else is copied into a fresh GlideOptions before the change is applied.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).sizeMultiplier(sizeMultiplier);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).sizeMultiplier(sizeMultiplier);
        }
        return this;
    }

    /**
     * Passes the flag to GlideOptions.dontAnimate(boolean); noAnimation below uses the no-argument
     * form instead.
     */
    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate(boolean dontAnimate) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).dontAnimate(dontAnimate);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).dontAnimate(dontAnimate);
        }
        return this;
    }

    /**
     * With true, the load bypasses the memory cache that GameGlideModule sizes.
     */
    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).skipMemoryCache(skipMemoryCache);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).skipMemoryCache(skipMemoryCache);
        }
        return this;
    }

    /**
     * With true, the load fails when the resource is not cached, instead of fetching it from the
     * source.
     */
    @CheckResult
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).onlyRetrieveFromCache(onlyRetrieveFromCache);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).onlyRetrieveFromCache(onlyRetrieveFromCache);
        }
        return this;
    }

    /**
     * The strategy must be non-null. It decides what is written to the disk cache under imagePath.
     */
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).diskCacheStrategy(strategy);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).diskCacheStrategy(strategy);
        }
        return this;
    }

    /**
     * Sets the load priority; the non-null value is passed through unchanged.
     */
    @CheckResult
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).priority(priority);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).priority(priority);
        }
        return this;
    }

    /**
     * A null drawable is accepted and passed through to GlideOptions.
     */
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).placeholder(drawable);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).placeholder(drawable);
        }
        return this;
    }

    /**
     * Resource-id counterpart of the placeholder(Drawable) overload above.
     */
    @CheckResult
    public GlideRequest<TranscodeType> placeholderRes(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).placeholderRes(resourceId);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).placeholderRes(resourceId);
        }
        return this;
    }

    /**
     * The fallback is shown when the model passed to load is null.
     */
    @CheckResult
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).fallback(drawable);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).fallback(drawable);
        }
        return this;
    }

    /**
     * Resource-id counterpart of fallback(Drawable).
     */
    @CheckResult
    public GlideRequest<TranscodeType> fallbackRes(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).fallbackRes(resourceId);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).fallbackRes(resourceId);
        }
        return this;
    }

    /**
     * Takes a drawable, unlike error(RequestBuilder) further down, which takes a whole request.
     */
    @CheckResult
    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).error(drawable);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).error(drawable);
        }
        return this;
    }

    /**
     * Resource-id counterpart of error(Drawable).
     */
    @CheckResult
    public GlideRequest<TranscodeType> errorRes(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).errorRes(resourceId);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).errorRes(resourceId);
        }
        return this;
    }

    /**
     * The theme is kept in the options and passed through; null is accepted.
     */
    @CheckResult
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).theme(theme);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).theme(theme);
        }
        return this;
    }

    /**
     * The boolean is passed straight through to GlideOptions.useAnimationPool.
     */
    @CheckResult
    public GlideRequest<TranscodeType> useAnimationPool(boolean toggle) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).useAnimationPool(toggle);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).useAnimationPool(toggle);
        }
        return this;
    }

    /**
     * Fixes the target size in pixels, for example 200×100, instead of measuring the view.
     */
    @CheckResult
    public GlideRequest<TranscodeType> override(int width, int height) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).override(width, height);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).override(width, height);
        }
        return this;
    }

    /**
     * The timeout value is handed to GlideOptions unchanged.
     */
    @CheckResult
    public GlideRequest<TranscodeType> timeout(int timeout) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).timeout(timeout);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).timeout(timeout);
        }
        return this;
    }

    /**
     * The key becomes part of the cache key, so changing it makes earlier cached entries miss.
     */
    @CheckResult
    public GlideRequest<TranscodeType> signature(@NonNull Key key) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).signature(key);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).signature(key);
        }
        return this;
    }

    /**
     * The type parameter ties value to the option's type, so a mismatch fails at compile time.
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> set(@NonNull Option<T> option, @NonNull T value) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).set(option, value);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).set(option, value);
        }
        return this;
    }

    /**
     * The class must be non-null and is stored in the options as given.
     */
    @CheckResult
    public GlideRequest<TranscodeType> resourceClass(@NonNull Class<?> clazz) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).resourceClass(clazz);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).resourceClass(clazz);
        }
        return this;
    }

    /**
     * Picks the compression format used when bitmaps are encoded.
     */
    @CheckResult
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).encodeFormat(format);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).encodeFormat(format);
        }
        return this;
    }

    /**
     * Quality is annotated to the range 0 to 100 and is passed through unchanged.
     */
    @CheckResult
    public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).encodeQuality(quality);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).encodeQuality(quality);
        }
        return this;
    }

    /**
     * Takes a frame time in microseconds, annotated to be zero or more.
     */
    @CheckResult
    public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long value) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).frame(value);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).frame(value);
        }
        return this;
    }

    /**
     * The decode format must be non-null and is passed through unchanged.
     */
    @CheckResult
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).format(format);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).format(format);
        }
        return this;
    }

    /**
     * Same effect as noTransformation further down; both call the no-argument dontTransform.
     */
    @CheckResult
    public GlideRequest<TranscodeType> dontTransform() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).dontTransform();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).dontTransform();
        }
        return this;
    }

    /**
     * The downsample strategy must be non-null and is stored as given.
     */
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).downsample(strategy);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).downsample(strategy);
        }
        return this;
    }

    /**
     * The lifetime is annotated to be zero or more and is otherwise passed through unchanged.
     */
    @CheckResult
    public GlideRequest<TranscodeType> lifetime(@IntRange(from = 0) int lifetime) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).lifetime(lifetime);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).lifetime(lifetime);
        }
        return this;
    }

    /**
     * A required transformation; the non-optional transform methods below follow the same rule.
     */
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).centerCrop();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).centerCrop();
        }
        return this;
    }

    /**
     * Required transformation; see the optional variants further down.
     */
    @CheckResult
    public GlideRequest<TranscodeType> fitCenter() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).fitCenter();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).fitCenter();
        }
        return this;
    }

    /**
     * Required transformation, handled the same way as centerCrop and fitCenter.
     */
    @CheckResult
    public GlideRequest<TranscodeType> centerInside() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).centerInside();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).centerInside();
        }
        return this;
    }

    /**
     * Required transformation that crops the image to a circle.
     */
    @CheckResult
    public GlideRequest<TranscodeType> circleCrop() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).circleCrop();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).circleCrop();
        }
        return this;
    }

    /**
     * The optional variants apply the transformation where the resource type supports it and skip
     * it otherwise, instead of failing.
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).optionalCenterCrop();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).optionalCenterCrop();
        }
        return this;
    }

    /**
     * Optional counterpart of fitCenter.
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalFitCenter() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).optionalFitCenter();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).optionalFitCenter();
        }
        return this;
    }

    /**
     * Optional counterpart of centerInside.
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterInside() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).optionalCenterInside();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).optionalCenterInside();
        }
        return this;
    }

    /**
     * Optional counterpart of circleCrop.
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).optionalCircleCrop();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).optionalCircleCrop();
        }
        return this;
    }

    /**
     * Sets a single caller-supplied bitmap transformation.
     */
    @CheckResult
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).transform(transformation);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).transform(transformation);
        }
        return this;
    }

    /**
     * The varargs form passes the whole array to GlideOptions, which applies the transformations
     * together.
     */
    @CheckResult
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).transform(transformations);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).transform(transformations);
        }
        return this;
    }

    /**
     * Optional form of transform(Transformation): resource types it cannot handle are skipped.
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).optionalTransform(transformation);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).optionalTransform(transformation);
        }
        return this;
    }

    /**
     * Binds the transformation to one resource class; the type parameter T keeps the class and the
     * transformation consistent.
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> transformByType(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).transformByType(resourceClass, transformation);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).transformByType(resourceClass, transformation);
        }
        return this;
    }

    /**
     * Optional form of transformByType, with the same T binding between class and transformation.
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> optionalTransformByType(@NonNull Class<T> resourceClass,
                                                               @NonNull Transformation<T> transformation) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).optionalTransformByType(resourceClass, transformation);
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).optionalTransformByType(resourceClass, transformation);
        }
        return this;
    }

    /**
     * Maps to the no-argument dontAnimate rather than dontAnimate(boolean).
     */
    @CheckResult
    public GlideRequest<TranscodeType> noAnimation() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).dontAnimate();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).dontAnimate();
        }
        return this;
    }

    /**
     * Maps to dontTransform, the same call as dontTransform() above.
     */
    @CheckResult
    public GlideRequest<TranscodeType> noTransformation() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions =  ((GlideOptions) getMutableOptions()).dontTransform();
        } else {
            requestOptions =  new GlideOptions().apply(requestOptions).dontTransform();
        }
        return this;
    }

    /**
     * Narrowing the return type here lets getDownloadOnlyRequest chain apply without a cast.
     */
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Recasts the superclass result so that chaining keeps the GlideRequest type.
     */
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * The listener may be null; the result is recast like the others.
     */
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    /**
     * Like the others, error and thumbnail only recast what the superclass returns.
     */
    @Override
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.error(thumbnailRequest);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // Single-request thumbnail overload; the result is only recast.
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    @CheckResult
    @SafeVarargs
    public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... requests) {
        return (GlideRequest<TranscodeType>) super.thumbnail(requests);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // The float overload loads a scaled-down copy of the same model as the thumbnail.
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        // Generic overload; the typed overloads below narrow the return in the same way.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        // The id is annotated as either a raw or a drawable resource, and null is accepted.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Override
    @SuppressWarnings("deprecation")
    @Deprecated
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        // Deprecated overload kept so that URL models still return a GlideRequest.
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        // Loads from an in-memory byte array; the result is recast like the other load overloads.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // Cloning lets one configured builder branch into separate requests without their changes
        // affecting each other.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
