/*
 * Tracks when actions last ran by storing millisecond time stamps in Prefs and comparing them with
 * the current time.
 */
package com.elnorix.dorvivik.common;

/**
 * Time stamps kept in Prefs.
 */
public class Preferences {

    /**
     * True when more than interval ms have passed since the time stored under key. Nothing stored
     * counts as time 0, so the first call is always true.
     */
    public static boolean isIntervalElapsed(String key, long interval) {
        // Worked: with 1000 stored, a current time of 61000 and an interval of 60000, the test is
        // 60000 > 60000, which is false; one ms later it is true.
        return System.currentTimeMillis() - Prefs.getInstance().getLong(key, 0L) > interval;
    }

    /**
     * Stores the current time under key.
     */
    public static void saveCurrentTime(String key) {
        Prefs.getInstance().putLong(key, System.currentTimeMillis());
    }

    public static void remove(String key) {
        Prefs.getInstance().remove(key);
    }
}
