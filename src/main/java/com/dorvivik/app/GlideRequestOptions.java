/*
 * Subclass of RequestOptions whose chaining methods each call the superclass method and cast the
 * result back to GlideRequestOptions, so a chain of calls keeps this type and its final overrides.
 * Each cast succeeds only if the superclass returns this object or a copy of the same runtime
 * class; otherwise it throws ClassCastException. Instances are made when
 * GlideRequests.setRequestOptions, GlideRequest.placeholder or GlideRequest.centerCrop receive
 * plain RequestOptions: they create new GlideRequestOptions().apply(...) to copy those settings
 * into this type.
 */
package com.dorvivik.app;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Provides all options available in the {@link RequestOptions} as calls that can be chained in
 * conjunction with
 * {@link GlideRequests#setRequestOptions(RequestOptions)}.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
  /**
   * The copy comes from the superclass clone, and cloneOptions and clone both depend on it keeping
   * the runtime class.
   */
  @CheckResult
  @SuppressWarnings("unchecked")
  public final GlideRequestOptions cloneOptions() {
    return (GlideRequestOptions) super.clone();
  }

  /**
   * See {@link RequestOptions#lock()}.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions lock() {
    // Returns the superclass result cast back, so later calls on the locked object still resolve
    // to these final overrides.
    return (GlideRequestOptions) super.lock();
  }

  /**
   * See {@link RequestOptions#centerCrop()}.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions centerCrop() {
    // GlideRequest.centerCrop reaches this on the options object it has stored in requestOptions.
    return (GlideRequestOptions) super.centerCrop();
  }

  /**
   * See {@link RequestOptions#fitCenter()}.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  /**
   * See {@link RequestOptions#circleCrop()}.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions circleCrop() {
    return (GlideRequestOptions) super.circleCrop();
  }

  /**
   * See {@link RequestOptions#autoClone()}.
   */
  @NonNull
  public final GlideRequestOptions autoClone() {
    // Unlike most methods here it has no @CheckResult, so it can be called without using its
    // result.
    return (GlideRequestOptions) super.autoClone();
  }

  /**
   * See {@link RequestOptions#dontTransform()}.
   */
  @NonNull
  public final GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.dontTransform();
  }

  /**
   * @see RequestOptions#sizeMultiplier(float)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // The 0.0 to 1.0 range is a lint annotation only; this method passes the value to the
    // superclass without checking it.
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * @see RequestOptions#placeholder(int)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
    // GlideRequest.placeholder calls this with the drawable resource id it receives.
    return (GlideRequestOptions) super.placeholder(resourceId);
  }

  /**
   * @see RequestOptions#override(int, int)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions override(int width, int height) {
    // Width and height go to the superclass unchanged; no check is made here.
    return (GlideRequestOptions) super.override(width, height);
  }

  /**
   * @see RequestOptions#priority(Priority)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions priority(@NonNull Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  /**
   * @see RequestOptions#set(Option, Object)
   */
  @CheckResult
  @NonNull
  public final  <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
    // The type parameter T ties the value to the Option's type, so a mismatched pair fails at
    // compile time.
    return (GlideRequestOptions) super.set(option, value);
  }

  /**
   * @see RequestOptions#transform(Transformation)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
    // Only Bitmap transformations are accepted by this overload.
    return (GlideRequestOptions) super.transform(transformation);
  }

  /**
   * @see RequestOptions#downsample(DownsampleStrategy)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  /**
   * @see RequestOptions#apply(RequestOptions)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions apply(@NonNull RequestOptions other) {
    // Merges the other options onto this object. With a fresh instance, as in new
    // GlideRequestOptions().apply(other), the result carries other's settings while having this
    // type.
    return (GlideRequestOptions) super.apply(other);
  }

  /**
   * @see RequestOptions#signature(Key)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions signature(@NonNull Key key) {
    return (GlideRequestOptions) super.signature(key);
  }

  /**
   * @see RequestOptions#diskCacheStrategy(DiskCacheStrategy)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // The strategy is passed straight to the superclass.
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  /**
   * @see RequestOptions#decode(Class)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
    return (GlideRequestOptions) super.decode(resourceClass);
  }

  /**
   * @see RequestOptions#skipMemoryCache(boolean)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions skipMemoryCache(boolean skip) {
    // The flag is passed straight to the superclass; it is not checked here.
    return (GlideRequestOptions) super.skipMemoryCache(skip);
  }

  /**
   * The copy comes from super.clone() through cloneOptions, hence the suppressed warning; the
   * result is always a GlideRequestOptions or the cast throws.
   */
  @Override
  @CheckResult
  @SuppressWarnings("CloneDoesntCallSuperClone")
  public GlideRequestOptions clone() {
    return cloneOptions();
  }

  /**
   * @see RequestOptions#onlyRetrieveFromCache(boolean)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
  }
}
