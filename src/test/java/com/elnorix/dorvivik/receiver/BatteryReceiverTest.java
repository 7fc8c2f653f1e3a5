/*
 * Checks when a battery-changed broadcast makes the app's receiver react, judged by whether it
 * rewrites the stored time job_trigger_time_batterychange. Each probe sets that time to a chosen
 * age, sends the broadcast and runs the main looper. It then waits for ScheduleManager to go idle,
 * so that the next probe starts clean.
 */
package com.elnorix.dorvivik.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.dispatch.ScheduleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    private static final String TIME = "job_trigger_time_batterychange";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApps.resetProcessState();
        // A reminder shown just now keeps ScheduleManager from posting anything here.
        Prefs.getInstance().putLong("notify_preview_timestamp", System.currentTimeMillis());
    }

    /** Sends a battery change with the last reminder lastAgo ms back; true when it reacted. */
    private boolean reacts(int level, int scale, long lastAgo) throws InterruptedException {
        // The exact value stored here is what the check below compares against, so any rewrite at
        // all counts as a reaction.
        long last = System.currentTimeMillis() - lastAgo;
        Prefs.getInstance().putLong(TIME, last);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale));
        // Robolectric delivers the broadcast only when the main looper runs, so the preference
        // must not be read before this.
        shadowOf(Looper.getMainLooper()).idle();
        boolean reacted = Prefs.getInstance().getLong(TIME) != last;
        // Lets the request the receiver passed on finish before the next probe overwrites the
        // stored time.
        LockReceiverTest.settle();
        return reacted;
    }

    @Test
    public void reactsOnlyWhenFullOrLowAndAtMostEveryThreeMinutes() throws Exception {
        // Just past three minutes: 181000 ms.
        long past = 3 * 60 * 1000 + 1000;
        // Expected to react at exactly 100% and from 10% to 27%, both ends included; 28%, 9% and
        // 99% are expected to be ignored.
        assertTrue(reacts(100, 100, past));
        assertTrue(reacts(27, 100, past));
        assertTrue(reacts(10, 100, past));
        // 55 of 200 is 27.5%, and it must count as 27, so the fraction is dropped rather than
        // rounded up to 28.
        assertTrue(reacts(55, 200, past));   // 27 %
        assertFalse(reacts(28, 100, past));
        assertFalse(reacts(9, 100, past));
        assertFalse(reacts(99, 100, past));

        // 179 s since the last reaction is too soon, so even a full battery is ignored.
        assertFalse(reacts(100, 100, 3 * 60 * 1000 - 1000));
    }
}
