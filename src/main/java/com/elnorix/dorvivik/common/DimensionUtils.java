/*
 * Converts dp to pixels and reads the screen size, all from the context's display metrics.
 */
package com.elnorix.dorvivik.common;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    /**
     * Rounds to the nearest pixel; 8 dp at density 2.0 gives 16.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        // Both sizes come from the current display metrics, so width and height follow the current
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
