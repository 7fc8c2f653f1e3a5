package com.dorvivik.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.request.e;

/**
 * Provides the complete {@link com.bumptech.glide.h} API in conjunction with
 * {@link GlideApp} and is a direct subclass of h.
 *
 * @param <TranscodeType> The type of resource that will be decoded.
 */
public class GlideRequest<TranscodeType> extends h<TranscodeType> implements Cloneable {
  /**
   * Package-private; in this package only GlideRequests.as creates instances.
   */
  GlideRequest(
      @NonNull e_2 glide,
      @NonNull i requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @CheckResult
  @NonNull
  public h a(@Nullable Drawable drawable) {
    return loadDrawable(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public h a(@Nullable Uri uri) {
    return loadUri(uri);
  }

  @Override
  @CheckResult
  @NonNull
  public h a(@NonNull e requestOptions) {
    return apply(requestOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public h a(@Nullable Object model) {
    return loadObject(model);
  }

  @CheckResult
  @SuppressWarnings("CheckResult")
  @NonNull
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    // If a() already returns a GlideRequestOptions that object is used; otherwise a new
    // GlideRequestOptions is built from b. The result replaces b and this same request is
    // returned, not a copy.
    b = (a()
            instanceof GlideRequestOptions ? (GlideRequestOptions) a()
            : new GlideRequestOptions().apply(b))
        .placeholder(resourceId);
    return this;
  }

  /**
   * Routes to cloneRequest, which calls super.b(), so the two never recurse into each other.
   */
  @Override
  @CheckResult
  public h b() {
      return cloneRequest();
    }

  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> loadDrawable(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.a(drawable);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> loadUri(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.a(uri);
  }

  @SuppressWarnings({ "unchecked", "checked" })
  @CheckResult
  public GlideRequest<TranscodeType> apply(@NonNull e requestOptions) {
    return (GlideRequest<TranscodeType>) super.a(requestOptions);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> loadObject(@Nullable Object o) {
    return (GlideRequest<TranscodeType>) super.a(o);
  }

  /**
   * Same pattern as placeholder: mutates b in place and returns this.
   */
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> centerCrop() {
    b = (a()
            instanceof GlideRequestOptions ? (GlideRequestOptions) a()
            : new GlideRequestOptions().apply(b))
        .centerCrop();
    return this;
  }

  @CheckResult
  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public Object clone() {
    return cloneRequest();
  }

  @CheckResult
  @SuppressWarnings("CloneDoesntCallSuperClone")
  public GlideRequest<TranscodeType> cloneRequest() {
    // Unchecked cast; it throws ClassCastException unless super.b() returns a GlideRequest.
    return (GlideRequest<TranscodeType>) super.b();
  }
}
