/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.elnorix.dorvivik.clearlib;

import android.util.Log;

public class LibLog {

    private static final String TAG = "ClearLib";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
