/*
 * Checks the resident notification built by NotificationHelper, and the shared RxTimer. The first
 * test turns the resident notification on, inflates its custom content view into a FrameLayout and
 * clicks each shortcut, reading the Intent that Robolectric records as started. It then turns the
 * notification off and expects a refresh not to bring it back. The second test starts a timer from
 * another timer's onFinished and waits for the inner timer to tick and finish.
 */
package com.elnorix.dorvivik.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.activity.BatterySaverActivity;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.activity.CleanActivity;
import com.elnorix.dorvivik.activity.CpuCoolerActivity;
import com.elnorix.dorvivik.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private Application app;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void residentNotificationShortcutsOpenTheirScreens() {
        // The notification is read straight after this call with no looper idling, so
        // setResidentEnabled must post it at once.
        NotificationHelper.setResidentEnabled(app, true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(102);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);

        // apply inflates the RemoteViews as the system would, so performClick fires the pending
        // intent set on each view.
        View panel = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(MainActivity.class.getName(), click(panel, R.id.iv_icon).getComponent().getClassName());
        Intent boost = click(panel, R.id.layout_boost);
        // Every shortcut names where it came from in a source extra; boost also carries a progress
        // extra.
        assertOpens(boost, BoostActivity.class, "resident_boost");
        assertTrue(boost.hasExtra("progress"));
        assertOpens(click(panel, R.id.layout_clean), CleanActivity.class, "resident_clean");
        assertOpens(click(panel, R.id.layout_battery), BatterySaverActivity.class, "resident_battery");
        assertOpens(click(panel, R.id.layout_cpu), CpuCoolerActivity.class, "resident_cpu");

        // Turned off, the stored state keeps it away when the app refreshes it.
        NotificationHelper.setResidentEnabled(app, false);
        // Disabling removes the notification at once.
        assertNull(shadowOf(nm).getNotification(102));
        NotificationHelper.refreshResidentNotification(app);
        assertNull(shadowOf(nm).getNotification(102));
    }

    /** A timer started from another one's finish hook on the shared RxTimer still runs. */
    @Test
    public void timerStartedWhenAnotherFinishesRuns() {
        // Filled from RxTimer's callbacks and read by waitUntil until done appears.
        List<String> events = new ArrayList<>();
        // Both timers get the same arguments, 0, 10, 1, with which the inner one is expected to
        // tick exactly once before finishing.
        RxTimer.getInstance().startTimer(0, 10, 1, new RxTimer.TimerCallback<Long>() {
            public void onTick(Long tick) {
            }

            public void onFinished() {
                RxTimer.getInstance().startTimer(0, 10, 1, new RxTimer.TimerCallback<Long>() {
                    public void onTick(Long tick) {
                        events.add("tick");
                    }

                    public void onFinished() {
                        events.add("done");
                    }
                });
            }
        });
        // Polls until the inner timer has finished or the limit of 10 given to TestApps.waitUntil
        // runs out.
        TestApps.waitUntil(10, () -> events.contains("done"));
        // One tick, then done, in that order: the inner timer ran to its end even though it was
        // started while the outer one was finishing.
        assertEquals(Arrays.asList("tick", "done"), events);
    }

    private Intent click(View panel, int id) {
        // getNextStartedActivity removes the Intent it returns, so each click is read exactly
        // once, and a click that started nothing fails here.
        panel.findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void assertOpens(Intent intent, Class<?> target, String source) {
        // The target is compared by class name, and the source extra by value.
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertEquals(source, intent.getStringExtra("source"));
    }
}
