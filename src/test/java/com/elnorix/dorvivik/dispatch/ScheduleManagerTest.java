/*
 * Tests the reminder scheduler and the reminder notifications it can post. request() writes the
 * two timestamps the scheduler compares against and asks for a redirect. It then pumps the main
 * looper until the manager's private busy field is false, so each request is fully handled before
 * the next assertion. The second test posts each reminder kind directly through NotificationHelper
 * and checks its title and the activity its tap intent opens.
 */
package com.elnorix.dorvivik.dispatch;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.activity.BatterySaverActivity;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.activity.CleanActivity;
import com.elnorix.dorvivik.activity.CpuCoolerActivity;
import com.elnorix.dorvivik.bean.KeepArg;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.util.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerTest {

    private static final long MIN = 60 * 1000;

    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApps.resetProcessState();
    }

    /**
     * Alternates 50 ms of main-looper time with a short real sleep, so that both main-thread
     * messages and work on other threads can move on. It fails after about 300 rounds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 300) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Asks for a reminder with the last one and the main screen's last use that long ago. */
    private void request(long lastReminderAgo, long lastMainUseAgo) throws InterruptedException {
        long now = System.currentTimeMillis();
        Prefs.getInstance().putLong("notify_preview_timestamp", now - lastReminderAgo);
        Prefs.getInstance().putLong("last_main_use_time", now - lastMainUseAgo);
        ScheduleManager manager = ScheduleManager.getInstance();
        manager.requestRedirect(app, new KeepArg());
        // The busy flag is private, so it is read by reflection. Waiting on it keeps requests from
        // overlapping.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(manager, "busy"));
    }

    private boolean reminderPosted() {
        return shadowOf(nm).size() > 0;
    }

    @Test
    public void remindsAtMostEvery30MinutesAndNotWithin30MinutesOfMainScreenUse() throws Exception {
        long now = System.currentTimeMillis();
        request(29 * MIN, 31 * MIN);
        // The last reminder was only 29 minutes ago, so the timestamp stays where request put it
        // and no reminder went out.
        assertTrue(Prefs.getInstance().getLong("notify_preview_timestamp") < now - 28 * MIN);

        request(31 * MIN, 29 * MIN);
        // A main-screen use 29 minutes ago blocks the reminder even though the last one was 31
        // minutes ago, and nothing is posted.
        assertTrue(Prefs.getInstance().getLong("notify_preview_timestamp") < now - 30 * MIN);
        assertEquals(0, shadowOf(nm).size());

        request(31 * MIN, 31 * MIN);
        // With both gaps past 30 minutes, the timestamp moves to now. The notification can arrive
        // later, hence the wait.
        assertTrue(Prefs.getInstance().getLong("notify_preview_timestamp") >= now);
        waitFor(this::reminderPosted);
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void eachReminderOpensItsFeature() {
        Class<?>[] features = {CleanActivity.class, BoostActivity.class, CpuCoolerActivity.class,
                BatterySaverActivity.class};
        String[] titles = {app.getString(R.string.remind_clean_title), app.getString(R.string.remind_boost_title),
                app.getString(R.string.remind_cpu_title), app.getString(R.string.remind_battery_title)};
        for (int i = 0; i < 4; i++) {
            // Ids 4097 to 4100 are the clean, boost, CPU and battery reminders, in that order.
            NotificationHelper.showRemindNotification(app, 4097 + i);
            Notification reminder = shadowOf(nm).getNotification(4097 + i);
            ShadowNotification shadow = shadowOf(reminder);
            assertEquals(titles[i], shadow.getContentTitle().toString());
            Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
            assertEquals(features[i].getName(), opens.getComponent().getClassName());
        }
        // Only the boost reminder, 4098, carries a progress extra in its intent.
        assertTrue(shadowOf(shadowOf(nm).getNotification(4098).contentIntent).getSavedIntent().hasExtra("progress"));
        NotificationHelper.showRemindNotification(app, 4101);
        // Id 4101 adds no notification, so the count stays at the four above.
        assertEquals(4, shadowOf(nm).size());
    }
}
