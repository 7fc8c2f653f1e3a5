/*
 * Holds the application context in static state set by init; getContext returns null until init
 * has run.
 */
package com.elnorix.dorvivik.common;

import android.content.Context;

/**
 * Keeps the application context for code that has none at hand. init runs in
 * MainApplication.onCreate.
 */
public class ContextHolder {

    private static Context context;
    private static boolean debug;

    public static void init(Context context, boolean debug) {
        // Storing getApplicationContext rather than the argument keeps an Activity passed in from
        // being held beyond its lifetime.
        ContextHolder.context = context.getApplicationContext();
        ContextHolder.debug = debug;
    }

    public static Context getContext() {
        return context;
    }
}
