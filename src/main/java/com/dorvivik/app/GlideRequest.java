package com.dorvivik.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Provides the complete {@link com.bumptech.glide.RequestBuilder} API in conjunction with
 * {@link GlideApp} and is a direct subclass of RequestBuilder.
 *
 * @param <TranscodeType> The type of resource that will be decoded.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Package-private; in this package only GlideRequests.as creates instances.
   */
  GlideRequest(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @CheckResult
  @SuppressWarnings("CheckResult")
  @NonNull
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    // If getMutableOptions() already returns a GlideRequestOptions that object is used; otherwise
    // a new one is built from requestOptions. The result replaces requestOptions and this request is
    // returned, not a copy.
    requestOptions = (getMutableOptions()
            instanceof GlideRequestOptions ? (GlideRequestOptions) getMutableOptions()
            : new GlideRequestOptions().apply(requestOptions))
        .placeholder(resourceId);
    return this;
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @SuppressWarnings({ "unchecked", "checked" })
  @CheckResult
  public GlideRequest<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Object o) {
    return (GlideRequest<TranscodeType>) super.load(o);
  }

  /**
   * Same pattern as placeholder: mutates requestOptions in place and returns this.
   */
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> centerCrop() {
    requestOptions = (getMutableOptions()
            instanceof GlideRequestOptions ? (GlideRequestOptions) getMutableOptions()
            : new GlideRequestOptions().apply(requestOptions))
        .centerCrop();
    return this;
  }

  @CheckResult
  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public GlideRequest<TranscodeType> clone() {
    return cloneRequest();
  }

  @CheckResult
  @SuppressWarnings("CloneDoesntCallSuperClone")
  public GlideRequest<TranscodeType> cloneRequest() {
    // Unchecked cast; it throws ClassCastException unless super.clone() returns a GlideRequest.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
