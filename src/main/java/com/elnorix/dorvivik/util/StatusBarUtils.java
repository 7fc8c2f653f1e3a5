/*
 * Changes only the window of the activity it is given, so each activity whose status bar should be
 * coloured must call it.
 */
package com.elnorix.dorvivik.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Colours the status bar with color (an ARGB value, not a resource id). Before Android 5.0
     * the status bar cannot be coloured and nothing changes.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A colour set with setStatusBarColor shows only when the window draws the system bar
            // backgrounds and the translucent status flag is off, so both flags are changed first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
