/*
 * RequestManager subclass that makes sure stored default options are GlideRequestOptions and that
 * requests come back as GlideRequest. as() builds GlideRequest objects itself. load, asBitmap and
 * asDrawable cast what the superclass returns, and each throws ClassCastException if the
 * superclass builds requests another way.
 */
package com.dorvivik.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that creates {@link GlideRequest}s and wraps default request options
 * in {@link GlideRequestOptions}.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Plain options are copied into a new GlideRequestOptions, while an existing one is stored
        // as is, not copied.
        if (!(requestOptions instanceof GlideRequestOptions)) {
            requestOptions = new GlideRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        // Throws ClassCastException unless super.load(drawable) returns a GlideRequest.
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Passes this manager and its context along, so each request is tied to the manager that
        // created it.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * See {@link com.bumptech.glide.RequestManager#asBitmap()}.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        // Throws ClassCastException unless super.asBitmap() returns a GlideRequest.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * See {@link com.bumptech.glide.RequestManager#asDrawable()}.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }
}
