/*
 * Lazily opens one private SharedPreferences file and offers typed get and put calls on it. The
 * single instance is created on the first getInstance call, using ContextHolder's context.
 */
package com.elnorix.dorvivik.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The app's SharedPreferences, opened on the context given to ContextHolder.
 */
public class Prefs {

    private static final String NAME = "prefs";

    private static Prefs instance;

    private final SharedPreferences sp;

    private Prefs(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads making the first call cannot each build an instance;
     * ContextHolder.init must have run, or the constructor gets a null context.
     */
    public static synchronized Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs(ContextHolder.getContext());
        }
        return instance;
    }

    /**
     * 0 when nothing is stored under key.
     */
    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the new value right away.
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * The returned set must not be changed; callers copy it.
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return sp.getStringSet(key, defValues);
    }

    public void putStringSet(String key, Set<String> values) {
        sp.edit().putStringSet(key, values).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
