package com.dorvivik.app;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The entry point for interacting with Glide for Applications integrated with the
 * Generated API.
 */
public final class GlideApp {
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The cast throws ClassCastException if the returned manager is not a GlideRequests.
        return (GlideRequests) Glide.with(context);
    }
}
