/*
 * Checks the screen-on receiver and the time window the app's receivers share, and provides
 * waitFor, settle and triggerTime, which BatteryReceiverTest reuses. A receiver records its last
 * pass in the preference job_trigger_time_ plus its tag and hands the broadcast to ScheduleManager
 * only when that time is more than 15 s old. ScheduleManager's private field busy shows whether it
 * is still handling a request. The first test expects one of four reminder notifications, ids 4097
 * to 4100, each opening its own feature screen.
 */
package com.elnorix.dorvivik.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.activity.BatterySaverActivity;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.activity.CleanActivity;
import com.elnorix.dorvivik.activity.CpuCoolerActivity;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.dispatch.ScheduleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockReceiverTest {

    /**
     * Indexed by notification id minus 4097, so 4097 opens CleanActivity and 4100 opens
     * BatterySaverActivity.
     */
    private static final Class<?>[] FEATURES = {CleanActivity.class, BoostActivity.class,
            CpuCoolerActivity.class, BatterySaverActivity.class};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApps.resetProcessState();
    }

    /**
     * Each round advances the main looper by 50 ms of clock time and sleeps 20 ms of real time so
     * that work on other threads can post back; after 301 rounds, about 6 s of real time, the test
     * fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 300) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Waits until ScheduleManager has handled the request a broadcast passed on. */
    static void settle() throws InterruptedException {
        // Reads the private field busy by reflection, so renaming that field in ScheduleManager
        // breaks this helper and every test that uses it.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(ScheduleManager.getInstance(), "busy"));
    }

    static long triggerTime(String tag) {
        // Gives 0 when no time has been stored yet for the tag.
        return Prefs.getInstance().getLong("job_trigger_time_" + tag, 0L);
    }

    @Test
    public void screenOnPostsReminderThatOpensItsFeature() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taken before the broadcast so that the stored times can be checked with >=.
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        int[] posted = {0};
        // The reminder is posted asynchronously, so polling continues until one of the four ids
        // shows up; if several do, the highest id wins.
        waitFor(() -> {
            for (int id = 4097; id <= 4100; id++) {
                if (shadowOf(nm).getNotification(id) != null) posted[0] = id;
            }
            return posted[0] != 0;
        });
        Notification reminder = shadowOf(nm).getNotification(posted[0]);
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        // The content intent must open the feature that matches the id; for example, 4099 opens
        // CpuCoolerActivity.
        assertEquals(FEATURES[posted[0] - 4097].getName(), opens.getComponent().getClassName());
        assertTrue((reminder.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Both the receiver's pass time and the time the reminder was shown must be refreshed.
        assertTrue(triggerTime("lockreceiver") >= before);
        assertTrue(Prefs.getInstance().getLong("notify_preview_timestamp") >= before);
    }

    @Test
    public void receiversPassBroadcastsOnOnlyPastTheirOwn15SecondWindow() throws Exception {
        // A reminder shown just now keeps ScheduleManager from posting anything here.
        Prefs.getInstance().putLong("notify_preview_timestamp", System.currentTimeMillis());
        long now = System.currentTimeMillis();
        // 14 s ago is inside the 15 s window, so the receiver must leave the stored time
        // untouched.
        Prefs.getInstance().putLong("job_trigger_time_lockreceiver", now - 14_000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(now - 14_000, triggerTime("lockreceiver"));

        // 16 s ago is outside the window, so the receiver is expected to rewrite the time to now
        // or later and pass the broadcast on.
        Prefs.getInstance().putLong("job_trigger_time_lockreceiver", now - 16_000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(triggerTime("lockreceiver") >= now);
        // Waits for that request so it cannot overlap the broadcasts below.
        settle();

        // The manifest's receivers keep windows of their own.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // (Robolectric registers the manifest's receivers by their actions alone, hence no data.)
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED));
        shadowOf(Looper.getMainLooper()).idle();
        // Each tag keeps its own time, so the lockreceiver pass just made blocks neither of these.
        assertTrue(triggerTime("basereceiver") >= now);
        assertTrue(triggerTime("jtgb") >= now);
        settle();
    }
}
