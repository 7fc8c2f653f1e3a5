/*
 * Sets Glide's app-wide disk cache to an internal-cache factory whose size limit is computed in
 * applyOptions.
 */
package com.dorvivik.app;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

public final class GlideImageModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 100 = 104,857,600 bytes, well within int range.
        int diskCacheSizeBytes = 1024 * 1024 * 100; //100 MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context,diskCacheSizeBytes));
    }
}
