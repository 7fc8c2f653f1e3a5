package com.dorvivik.app;

import android.content.Context;

import com.bumptech.glide.c.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.engine.a.f;

public final class GlideImageModule extends a {
    @Override
    public void a(Context context, f_2 builder) {
        // 1024 * 1024 * 100 = 104,857,600 bytes, well inside int range.
        int diskCacheSizeBytes = 1024 * 1024 * 100; //100 MB
        builder.a(new f(context,diskCacheSizeBytes));
    }
}
