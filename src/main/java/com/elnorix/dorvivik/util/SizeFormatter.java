/*
 * Formats byte counts with 1024-based units, either as a number-and-unit pair or as one joined
 * string. Both methods apply the same thresholds and precision.
 */
package com.elnorix.dorvivik.util;

import android.util.Pair;

public class SizeFormatter {

    public static Pair<String, String> formatSizeParts(long size) {

        // Sizes from 1 GiB show two decimals. MB and KB show one decimal up to 100 and none above,
        // so 1,572,864 bytes gives 1.5 MB and 157,286,400 gives 150 MB. Formatting uses the
        // default locale, so the decimal mark may be a comma.
        if (size >= 1024 * 1024 * 1024) {
            return new Pair<>(String.format("%.2f", ((float) size) / (1024 * 1024 * 1024)), "GB");
        } else if (size >= 1024 * 1024) {
            float mbSize = ((float) size) / (1024 * 1024);
            String mbSizeStr;
            if (mbSize > 100)
                mbSizeStr = String.format("%.0f", mbSize);
            else
                mbSizeStr = String.format("%.1f", mbSize);
            return new Pair<>(mbSizeStr, "MB");
        } else if (size >= 1024) {
            float kbSize = ((float) size / 1024);
            // Example: 1,536 bytes is 1.5 KB, shown as "1.5".
            String kbSizeStr = String.format((kbSize > 100) ? "%.0f" : "%.1f", ((float) size / 1024));
            return new Pair<>(kbSizeStr, "KB");
        } else {
            return new Pair<>(String.format("%d", size), "B");
        }
    }

    public static String formatSize(long size) {

        if (size >= 1024 * 1024 * 1024) {
            return String.format("%.2fGB", ((float) size) / (1024 * 1024 * 1024));
        } else if (size >= 1024 * 1024) {
            float mbSize = ((float) size) / (1024 * 1024);
            String mbSizeStr;
            if (mbSize > 100)
                mbSizeStr = String.format("%.0fMB", mbSize);
            else
                mbSizeStr = String.format("%.1fMB", mbSize);
            return mbSizeStr;
        } else if (size >= 1024) {
            float kbSize = ((float) size / 1024);
            String kbSizeStr = String.format((kbSize > 100) ? "%.0fKB" : "%.1fKB", ((float) size / 1024));
            return kbSizeStr;
        } else {
            return String.format("%dB", size);
        }
    }
}
