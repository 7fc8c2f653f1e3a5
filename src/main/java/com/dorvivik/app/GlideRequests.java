package com.dorvivik.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.l;
import com.bumptech.glide.request.e;

/**
 * Request manager that creates {@link GlideRequest}s and wraps default request options
 * in {@link GlideRequestOptions}.
 */
public class GlideRequests extends i {
    public GlideRequests(
            @NonNull e_2 glide,
            @NonNull h lifecycle,
            @NonNull l treeNode,
            @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.h a(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.h a(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.h a(@NonNull Class resourceClass) {
        return as(resourceClass);
    }

    /**
     * Options that are not GlideRequestOptions are copied into a new one via apply; the caller's
     * object is not modified. An instance already of that type is passed on unchanged.
     */
    @Override
    protected void a(@NonNull e requestOptions) {
        if (!(requestOptions instanceof GlideRequestOptions)) {
            requestOptions = new GlideRequestOptions().apply(requestOptions);
        }
        super.a(requestOptions);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        // Throws ClassCastException unless super.a(drawable) returns a GlideRequest.
        return (GlideRequest<Drawable>) super.a(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.a(uri);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builds the GlideRequest directly instead of calling super, so the returned type holds
        // regardless of what the superclass would create.
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    /**
     * f() and g() go to methods that call super.f() and super.g(), not these overrides, which
     * would otherwise recurse forever.
     */
    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.h f() {
        return asBitmap();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.h g() {
        return asDrawable();
    }

    /**
     * See {@link com.bumptech.glide.i#f()}.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.f();
    }

    /**
     * See {@link com.bumptech.glide.i#g()}.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.g();
    }
}
