/*
 * Formats millisecond times as a date, as a time of day, or as a minutes:seconds duration.
 */
package com.elnorix.dorvivik.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * The date of a time in ms, e.g. 2019-03-08.
     */
    public static String formatDate(long time) {
        // A new SimpleDateFormat is made for each call, so no formatter is shared between threads,
        // as the class is not thread-safe; the default locale and time zone apply.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * The time of day of a time in ms, e.g. 09:05.
     */
    public static String format(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A duration in ms as minutes and seconds, e.g. 125000 gives 2:05.
     */
    public static String formatDuration(long duration) {
        // Minutes are never carried into hours, so 3725000 ms gives 62:05; leftover milliseconds
        // are dropped.
        long seconds = duration / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
