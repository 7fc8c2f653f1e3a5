/*
 * Thin static wrappers over android.util.Log. The many overloads differ only in the log level, in
 * whether a tag is given, and in whether the message is a String or an Object[] that join turns
 * into one string. The debug-style calls go to Log.d, the error calls to Log.e, and info to Log.i.
 */
package com.elnorix.dorvivik.common;

import android.util.Log;

/**
 * Writes to android.util.Log. Calls without a tag go under TAG; an Object[] is joined into one
 * message, its first element serving as tag where the call names none.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, Object[] args) {
        Log.d(tag, join(args));
    }

    public static void log(Object[] args) {
        Log.d(TAG, join(args));
    }

    public static void logWithTag(String tag, Object[] args) {
        Log.d(tag, join(args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(Object[] args) {
        Log.d(TAG, join(args));
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error(String tag, Throwable tr) {
        // String.valueOf gives "null" for a null throwable instead of throwing.
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void error(Object[] args) {
        Log.e(TAG, join(args));
    }

    public static void logError(Throwable tr) {
        Log.e(TAG, String.valueOf(tr), tr);
    }

    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty message, and null elements are appended as "null"; for
        // example, {"a", 1, null} gives "a 1 null".
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    // The space goes before every element except the first, so no separator is
                    // left at the end.
                    sb.append(' ');
                }
                sb.append(args[i]);
            }
        }
        return sb.toString();
    }
}
