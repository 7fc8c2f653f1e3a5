/*
 * Runs BatterySaverActivity's scan-and-stop flow under Robolectric, with the Choreographer paused
 * so its endless animations advance only as the tests move the main looper clock. The main test
 * seeds packages and usage through TestApps, waits for the progress page and then the completion
 * page, and checks which packages were force-stopped. The other tests leave the activity mid-flow.
 * RxJava's IO scheduler is swapped for a TestScheduler that runs nothing until triggered. They
 * check that after destroy no looper work or ring rotation goes on and no app is stopped.
 * RxJavaPlugins is reset in finally each time.
 */
package com.elnorix.dorvivik.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.clearlib.model.BatteryUsage;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.fragment.BatterySaverProgressFragment;
import com.elnorix.dorvivik.fragment.CleanDataManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static com.elnorix.dorvivik.TestApps.MIN;
import static com.elnorix.dorvivik.TestApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverActivityTest {

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        // endless animations: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The activity swaps its pages in fl_container as it moves from scan to progress to result.
     */
    private static Fragment shown(BatterySaverActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void scanRanksAppsUsedSinceChargingThenStopsThemThenShowsTheResult() throws Exception {
        // Usage is placed relative to real wall time, since the install and use helpers take
        // absolute timestamps.
        long now = System.currentTimeMillis();
        TestApps.install("com.example.music", "Music", 1000, 10101, 0);
        TestApps.install("com.example.video", "Video", 1000, 10102, 0);
        TestApps.install("com.example.old", "Old", 1000, 10103, 0);
        // Music and Video both ended 10 minutes ago, with 40 and 20 minutes of use, so both fall
        // inside the six-hour window.
        TestApps.use("com.example.music", now - 10 * MIN, 40 * MIN);
        TestApps.use("com.example.video", now - 10 * MIN, 20 * MIN);
        // With no charging record only the last six hours count.
        TestApps.use("com.example.old", now - 7 * 60 * MIN, 60 * MIN);

        BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        // Steps of 250 ms give the animations time to finish between checks.
        TestApps.waitUntil(250, () -> shown(activity) instanceof BatterySaverProgressFragment);
        // The progress view is kept so its last counters can still be read after the page is
        // replaced.
        View progress = shown(activity).getView();
        // The sum counts Music and Video, but not Old.
        assertEquals("2", text(progress, R.id.sum));

        TestApps.waitUntil(250, () -> shown(activity) instanceof AdCompleteFragment);
        // The apps were stopped in rank order: the last one shown is the least used.
        assertEquals("2", text(progress, R.id.clean_count));
        // Video, with 20 minutes of use against Music's 40, is the last one shown.
        assertEquals("Video", text(progress, R.id.app_name));
        ShadowActivityManager am = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        assertTrue(am.isPackageForceStopped("com.example.music"));
        assertTrue(am.isPackageForceStopped("com.example.video"));
        // Old lay outside the window, so it was never stopped.
        assertFalse(am.isPackageForceStopped("com.example.old"));

        assertEquals(activity.getString(R.string.general_result_battery_tips), text(activity.getWindow().getDecorView(), R.id.tvHint));
        ViewGroup cards = activity.findViewById(R.id.llFunctionContainer);
        // The result page offers exactly one feature card, identified by the pref key in its tag.
        assertEquals(1, cards.getChildCount());
        assertEquals("com.elnorix.dorvivik.key_auto_cpu_enabled", cards.getChildAt(0).getTag());
        // The toolbar is recoloured to the primary colour on the result page.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void leavingBeforeTheScanResultStopsItsTickLoop() {
        // The scan never reports, as when the user leaves before its result.
        RxJavaPlugins.setIoSchedulerHandler(s -> new TestScheduler());
        try {
            // Torn down straight after setup, before any scan result can arrive.
            Robolectric.buildActivity(BatterySaverActivity.class).setup().pause().stop().destroy();
            // Ten seconds of looper time would run any repeating tick that was still posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // A last scheduled time of zero means no task is left queued on the main looper.
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
        } finally {
            // Restores every RxJava hook, not only the IO handler.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void leavingTheCleaningPageStopsItsRingsAndTheCleaning() throws Exception {
        TestApps.install("com.example.music", "Music", 1000, 10101, 0);
        TestApps.use("com.example.music", System.currentTimeMillis() - 10 * MIN, 40 * MIN);
        // The application's ActivityManager outlives each pass's activity, so force-stops from
        // both passes are seen here.
        ShadowActivityManager am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE));
        // Left during the intro, then while cleaning, once the rings turn.
        for (boolean intro : new boolean[]{true, false}) {
            // Clears the previous pass's hook so this pass's setup and scan run on the default
            // schedulers.
            RxJavaPlugins.reset();
            ActivityController<BatterySaverActivity> controller =
                    Robolectric.buildActivity(BatterySaverActivity.class).setup();
            // The scan has started; the cleaning waits on io until the test runs it.
            TestScheduler io = new TestScheduler();
            // Installed after setup, so only work scheduled from this point, the cleaning, waits
            // on io.
            RxJavaPlugins.setIoSchedulerHandler(s -> io);
            try {
                TestApps.waitUntil(50, () -> shown(controller.get()) instanceof BatterySaverProgressFragment);
                View ring = shown(controller.get()).getView().findViewById(R.id.out_dot_circle);
                // On the intro pass the condition is true at once; on the other pass the wait
                // lasts until the ring has turned, meaning the cleaning stage has begun.
                TestApps.waitUntil(100, () -> intro || ring.getRotation() != 0);
                controller.pause().stop().destroy();
                // Read after destroy; five 100 ms steps of frames must leave it unchanged.
                float angle = ring.getRotation();
                for (int i = 0; i < 5; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                // Exact equality: no rotation at all after the page is gone.
                assertEquals(angle, ring.getRotation(), 0f);
                // Runs the held cleaning now, with the activity already destroyed.
                io.triggerActions();
                // The cleaning that ran after destroy must not stop Music.
                assertFalse(am.isPackageForceStopped("com.example.music"));
            } finally {
                RxJavaPlugins.reset();
            }
        }
    }

    @Test
    public void handingBackTheHeldCleanListKeepsItsItems() {
        BatteryUsage usage = new BatteryUsage();
        CleanDataManager.getInstance().setCleanItems(Collections.singletonList(usage));
        List<BatteryUsage> held = CleanDataManager.getInstance().getCleanItems();
        // The list handed back is the one getCleanItems returned, so the setter is given its own
        // held items, and the single BatteryUsage must survive.
        CleanDataManager.getInstance().setCleanItems(held);
        assertEquals(Collections.singletonList(usage), CleanDataManager.getInstance().getCleanItems());
    }
}
