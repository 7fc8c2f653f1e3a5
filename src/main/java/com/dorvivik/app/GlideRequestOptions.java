package com.dorvivik.app;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.c;
import com.bumptech.glide.load.d;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.e;

/**
 * Provides all options available in the {@link e} as calls that can be chained in
 * conjunction with
 * {@link GlideRequests#a(e)}.
 */
public final class GlideRequestOptions extends e implements Cloneable {
  /**
   * Each named method calls the super method and casts the result; the cast throws
   * ClassCastException unless that result is a GlideRequestOptions.
   */
  @CheckResult
  @SuppressWarnings("unchecked")
  public final GlideRequestOptions cloneOptions() {
    return (GlideRequestOptions) super.a();
  }

  /**
   * See {@link e#d()}.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions lock() {
    return (GlideRequestOptions) super.d();
  }

  /**
   * See {@link e#e()}.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.e();
  }

  /**
   * See {@link e#f()}.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.f();
  }

  /**
   * See {@link e#g()}.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions circleCrop() {
    return (GlideRequestOptions) super.g();
  }

  /**
   * See {@link e#h()}.
   */
  @NonNull
  public final GlideRequestOptions autoClone() {
    return (GlideRequestOptions) super.h();
  }

  /**
   * See {@link e#i()}.
   */
  @NonNull
  public final GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.i();
  }

  /**
   * The single-letter overrides route back to the named methods, so callers holding the supertype
   * still get GlideRequestOptions back. Named methods must call super, never these overrides, or
   * each pair would recurse forever.
   */
  @Override
  @CheckResult
  public e a() {
    return cloneOptions();
  }

  /**
   * The 0.0 to 1.0 range is only an annotation; nothing here rejects values outside it.
   */
  @Override
  @CheckResult
  @NonNull
  public e a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return sizeMultiplier(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public e a(@DrawableRes int resourceId) {
    return placeholder(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public e a(int width, int height) {
    return override(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public e a(@NonNull Priority priority) {
    return priority(priority);
  }

  /**
   * Through this raw override the value's type is not checked against the option's type parameter
   * at compile time; call set directly to keep that check.
   */
  @Override
  @CheckResult
  @NonNull
  public e a(@NonNull d option, @NonNull Object value) {
    return set(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public e a(@NonNull h transformation) {
    return transform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public e a(@NonNull DownsampleStrategy strategy) {
    return downsample(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public e a(@NonNull e other) {
    return apply(other);
  }

  @Override
  @CheckResult
  @NonNull
  public e a(boolean skip) {
    return skipMemoryCache(skip);
  }

  @Override
  @CheckResult
  @NonNull
  public e b(@NonNull c key) {
    return signature(key);
  }

  @Override
  @CheckResult
  @NonNull
  public e b(@NonNull com.bumptech.glide.load.engine.h strategy) {
    return diskCacheStrategy(strategy);
  }

  /**
   * Raw Class here; decode takes Class<?> and passes it straight to super.
   */
  @Override
  @CheckResult
  @NonNull
  public e b(@NonNull Class resourceClass) {
    return decode(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public e b(boolean flag) {
    return onlyRetrieveFromCache(flag);
  }

  /**
   * @see e#a(float)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideRequestOptions) super.a(sizeMultiplier);
  }

  /**
   * @see e#a(int)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
    return (GlideRequestOptions) super.a(resourceId);
  }

  /**
   * @see e#a(int, int)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.a(width, height);
  }

  /**
   * @see e#a(Priority)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions priority(@NonNull Priority priority) {
    return (GlideRequestOptions) super.a(priority);
  }

  /**
   * @see e#a(d, Object)
   */
  @CheckResult
  @NonNull
  public final  <T> GlideRequestOptions set(@NonNull d<T> option, @NonNull T value) {
    return (GlideRequestOptions) super.a(option, value);
  }

  /**
   * @see e#a(h)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions transform(@NonNull h<Bitmap> transformation) {
    return (GlideRequestOptions) super.a(transformation);
  }

  /**
   * @see e#a(DownsampleStrategy)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.a(strategy);
  }

  /**
   * @see e#a(e)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions apply(@NonNull e other) {
    return (GlideRequestOptions) super.a(other);
  }

  /**
   * @see e#b(c)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions signature(@NonNull c key) {
    return (GlideRequestOptions) super.b(key);
  }

  /**
   * @see e#b(com.bumptech.glide.load.engine.h)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.h strategy) {
    return (GlideRequestOptions) super.b(strategy);
  }

  /**
   * @see e#b(Class)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
    return (GlideRequestOptions) super.b(resourceClass);
  }

  /**
   * @see e#a(boolean)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequestOptions) super.a(skip);
  }

  /**
   * The copy comes from super.a() through cloneOptions rather than Object.clone, hence the
   * suppressed warning; the result is always a GlideRequestOptions or the cast throws.
   */
  @Override
  @CheckResult
  @SuppressWarnings("CloneDoesntCallSuperClone")
  public Object clone() {
    return cloneOptions();
  }

  /**
   * @see #lock()
   */
  @Override
  @CheckResult
  @NonNull
  public e d() {
    return lock();
  }

  /**
   * @see e#b(boolean)
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideRequestOptions) super.b(flag);
  }

  /**
   * @see #centerCrop()
   */
  @Override
  @CheckResult
  @NonNull
  public e e() {
    return centerCrop();
  }

  /**
   * @see #fitCenter()
   */
  @Override
  @CheckResult
  @NonNull
  public e f() {
    return fitCenter();
  }

  /**
   * @see #circleCrop()
   */
  @Override
  @CheckResult
  @NonNull
  public e g() {
    return circleCrop();
  }

  /**
   * @see #autoClone()
   */
  @Override
  @NonNull
  public e h() {
    return autoClone();
  }

  /**
   * @see #dontTransform()
   */
  @Override
  @NonNull
  public e i() {
    return dontTransform();
  }
}
