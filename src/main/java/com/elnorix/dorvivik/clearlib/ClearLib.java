package com.elnorix.dorvivik.clearlib;

import android.content.Context;

/**
 * Holds the application context for the cleaning library. init runs in MainApplication.onCreate.
 */
public class ClearLib {

    public static Context context;

    public static void init(Context context) {
        ClearLib.context = context.getApplicationContext();
    }
}
