/*
 * Static helpers with no state of their own. init registers two receivers on the application
 * context, and the two queries read power and activity state. shouldTrigger and recordTriggerTime
 * wrap Preferences under one key per tag, and callers must pair them: checking without recording
 * never restarts the window.
 */
package com.elnorix.dorvivik.job;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.dorvivik.app.MainApplication;
import com.elnorix.dorvivik.common.Preferences;
import com.elnorix.dorvivik.receiver.BatteryReceiver;
import com.elnorix.dorvivik.receiver.LockReceiver;

/**
 * Registers the receivers that only a running app can have, and keeps the per-tag trigger times
 * that throttle them.
 */
public class TaskScheduler {

    /**
     * The tag is appended to this prefix, so the tag "basereceiver" is stored under
     * "job_trigger_time_basereceiver".
     */
    private static final String KEY_TRIGGER_TIME = "job_trigger_time_";

    /**
     * Screen-on and battery-changed broadcasts reach only receivers registered at run time, so
     * they are registered here on the application context.
     */
    public static void init() {
        Context context = MainApplication.getAppContext();
        // Nothing here unregisters the receivers, so they stay for the life of the process. A
        // second init call would add a second receiver of each kind, and each would get every
        // broadcast.
        context.registerReceiver(new LockReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
        // ACTION_BATTERY_CHANGED is sticky, so on registration the receiver is also handed the
        // last battery intent right away.
        context.registerReceiver(new BatteryReceiver(),
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) MainApplication.getAppContext()
                .getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * True while at least one activity of this app is between onStart and onStop.
     */
    public static boolean isAppForeground() {
        return MainApplication.startedActivityCount > 0;
    }

    /**
     * True when more than interval ms have passed since the time recorded for tag. Reads only;
     * recordTriggerTime stores the time.
     */
    public static boolean shouldTrigger(String tag, long interval) {
        return Preferences.isIntervalElapsed(KEY_TRIGGER_TIME + tag, interval);
    }

    public static void recordTriggerTime(String tag) {
        Preferences.saveCurrentTime(KEY_TRIGGER_TIME + tag);
    }
}
