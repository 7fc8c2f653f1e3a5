/*
 * Checks that BatteryInfo turns the extras of the sticky battery-changed broadcast into the app's
 * own codes, units and strings. Each step sends a sticky Intent through the Robolectric
 * application context and then reads one of BatteryInfo's static getters, so every assertion
 * depends on the last sticky broadcast sent. The first test's opening assertions rely on no
 * battery broadcast having been sent yet in the process.
 */
package com.elnorix.dorvivik.hardware.battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.elnorix.dorvivik.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApps.resetProcessState();
    }

    /** Sends the sticky battery broadcast BatteryInfo reads, with one extra set. */
    private void battery(String extra, int value) {
        // A new sticky Intent with the same action replaces the previous one, so only the single
        // extra set here is visible afterwards.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(extra, value));
    }

    @Test
    public void healthAndPlugTypeMapping() {
        // No battery broadcast yet.
        assertEquals(0, BatteryInfo.getHealth());
        // With no broadcast at all, health reads 0 and plug type reads -1, the same codes given
        // for a bad state or an unmapped plug source.
        assertEquals(-1, BatteryInfo.getPluggedType());
        assertFalse(BatteryInfo.isCharging());

        // Health is reduced to two values: GOOD maps to 1, OVERHEAT to 0.
        battery(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        assertEquals(1, BatteryInfo.getHealth());
        battery(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        assertEquals(0, BatteryInfo.getHealth());

        // Plug sources map USB to 0, AC to 1 and wireless to 2; dock and 0 (not plugged) both fall
        // back to -1.
        battery(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(0, BatteryInfo.getPluggedType());
        battery(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(1, BatteryInfo.getPluggedType());
        battery(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS);
        assertEquals(2, BatteryInfo.getPluggedType());
        battery(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_DOCK);
        assertEquals(-1, BatteryInfo.getPluggedType());
        battery(BatteryManager.EXTRA_PLUGGED, 0);
        assertEquals(-1, BatteryInfo.getPluggedType());

        // A FULL status counts as charging; DISCHARGING does not.
        battery(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);
        assertTrue(BatteryInfo.isCharging());
        battery(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(BatteryInfo.isCharging());
    }

    @Test
    public void voltageTemperatureAndLevelUnits() {
        // Voltage passes through unchanged; with no temperature extra in this Intent, the
        // temperature reads as the string Unknown.
        battery(BatteryManager.EXTRA_VOLTAGE, 3850);
        assertEquals(3850, BatteryInfo.getVoltage());
        assertEquals("Unknown", BatteryInfo.getTemperature());

        // Temperature arrives in tenths of a degree Celsius and is shown with one decimal: 305
        // becomes 30.5°C, and -52 becomes -5.2°C with its sign kept.
        battery(BatteryManager.EXTRA_TEMPERATURE, 305);
        assertEquals("30.5°C", BatteryInfo.getTemperature());
        battery(BatteryManager.EXTRA_TEMPERATURE, -52);
        assertEquals("-5.2°C", BatteryInfo.getTemperature());

        // Level is scaled to percent: 150 of 200 gives 75. Both extras go in one Intent because a
        // second sticky broadcast would drop the first one's extra.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200));
        assertEquals(75, BatteryInfo.getLevel());
    }
}
