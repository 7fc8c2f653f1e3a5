/*
 * Each getter fetches the battery intent anew from BatteryIntents and reads one extra, so nothing
 * is cached and two calls may see different snapshots. getCapacity works differently: it first
 * tries the hidden PowerProfile class by reflection, then estimates from BatteryManager's charge
 * counter together with getLevel.
 */
package com.elnorix.dorvivik.hardware.battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.clearlib.usage.BatteryIntents;
import com.elnorix.dorvivik.common.ContextHolder;

import java.util.Locale;

/**
 * Battery facts read from the sticky battery intent at each call. With no intent every value is
 * 0, -1 (plug type), false or the "unknown" text.
 */
public class BatteryInfo {

    /**
     * 1 when the battery reports good health, else 0.
     */
    public static int getHealth() {
        Intent intent = BatteryIntents.getBatteryIntent();
        if (intent == null) {
            return 0;
        }
        // Every state other than good maps to 0, including unknown when the extra is absent, so 0
        // cannot tell bad health from a missing reading.
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        return health == BatteryManager.BATTERY_HEALTH_GOOD ? 1 : 0;
    }

    /**
     * The charge in percent: level 150 of scale 200 gives 75.
     */
    public static int getLevel() {
        Intent intent = BatteryIntents.getBatteryIntent();
        if (intent == null) {
            return 0;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates, so level 2 of scale 3 gives 66. A zero or negative scale
        // returns 0 instead of dividing by zero.
        return scale > 0 ? level * 100 / scale : 0;
    }

    /**
     * The design capacity in mAh from the system's power profile. Where that cannot be read, the
     * charge counter (µAh) scaled up from the current level stands in for it; 0 when neither can.
     */
    public static double getCapacity() {
        Context context = ContextHolder.getContext();
        try {
            // PowerProfile is not public API, so it is reached by reflection. A missing class,
            // constructor or method, or a null result unboxed to double, ends in the catch and
            // falls through to the estimate.
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            double capacity = (Double) profileClass.getMethod("getBatteryCapacity").invoke(profile);
            // A zero or negative capacity from the profile counts as unusable, so the estimate is
            // tried.
            if (capacity > 0) {
                return capacity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // BATTERY_PROPERTY_CHARGE_COUNTER exists only from API 21, so older devices go straight to
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int level = getLevel();
            if (manager != null && level > 0) {
                int chargeCounter = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                // getIntProperty returns Integer.MIN_VALUE when the property is unsupported, so
                // that value is excluded along with readings that are not positive.
                if (chargeCounter > 0 && chargeCounter != Integer.MIN_VALUE) {
                    // Example: a counter of 1,500,000 µAh at level 50 gives 1500 mAh now, which
                    // scales to 3000 mAh for a full charge.
                    return chargeCounter / 1000.0 * 100 / level;
                }
            }
        }
        return 0;
    }

    /**
     * The voltage in mV as the intent gives it.
     */
    public static int getVoltage() {
        Intent intent = BatteryIntents.getBatteryIntent();
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    }

    /**
     * The intent gives tenths of a degree Celsius: 305 shows as "30.5°C".
     */
    public static String getTemperature() {
        Intent intent = BatteryIntents.getBatteryIntent();
        // Checking hasExtra makes a missing reading show the unknown text rather than "0.0°C".
        if (intent == null || !intent.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            return ContextHolder.getContext().getString(R.string.device_info_unknown);
        }
        int tenths = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        return String.format(Locale.US, "%.1f°C", tenths / 10.0);
    }

    /**
     * Charging or full, as BatteryManager's status says.
     */
    public static boolean isCharging() {
        Intent intent = BatteryIntents.getBatteryIntent();
        if (intent == null) {
            return false;
        }
        // The default -1 matches no status, so a missing extra reads as not charging.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * 0 USB, 1 AC, 2 wireless, -1 for no or another source.
     */
    public static int getPluggedType() {
        Intent intent = BatteryIntents.getBatteryIntent();
        if (intent == null) {
            return -1;
        }
        // The default 0 means unplugged. That value, and any value other than the three listed,
        // gives -1.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_USB:
                return 0;
            case BatteryManager.BATTERY_PLUGGED_AC:
                return 1;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return 2;
            default:
                return -1;
        }
    }
}
