/*
 * Singleton string lookup that turns a resource id into its entry name. It returns the matching
 * value from the overrides map when one is set, and the packaged string otherwise.
 */
package com.elnorix.dorvivik.util;

import android.content.Context;

import java.util.Map;

public class StringResources {

    static private StringResources instance;
    Map<String, String> overrides = null;

    Context appContext;

    public StringResources(Context context) {
        this.appContext = context;
    }

    static public StringResources getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton does not keep an activity alive.
            instance = new StringResources(context.getApplicationContext());
        }
        return instance;
    }

    private static final String TAG = "e";

    public String getString(int resId) {
        try {
            String resName = appContext.getResources().getResourceEntryName(resId);
            if (overrides != null && overrides.containsKey(resName))
                return overrides.get(resName);
            return appContext.getString(resId);
        } catch (Exception e) {
            // Unknown ids and any other lookup failure give an empty string.
            return "";
        }
    }
}
