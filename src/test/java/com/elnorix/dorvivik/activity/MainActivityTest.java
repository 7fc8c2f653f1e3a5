/*
 * Robolectric tests for the app's main screen. They cover pager and bottom-navigation sync, the
 * use-time record and the resident notification on start, and the back-to-home then exit-confirm
 * flow. They also check that a "pageName" extra starts no internal page, and that two custom views
 * can be built in code. start() idles the main looper after setup so work posted during startup,
 * such as the notification, has run before assertions. findText searches the window's view tree
 * for a dialog's text.
 */
package com.elnorix.dorvivik.activity;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivik.app.MainApplication;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.fragment.FeatureFragment;
import com.elnorix.dorvivik.fragment.HomeFragment;
import com.elnorix.dorvivik.fragment.SettingFragment;
import com.elnorix.dorvivik.views.BottomNavigationViewEx;
import com.elnorix.dorvivik.views.CountDownView;
import com.elnorix.dorvivik.views.FeatureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captured in setUp and used for system services, the application checks and the custom views.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApps.resetProcessState();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs work posted during startup, so the notification and preference writes exist
        // by the time start() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void appStartsAndBottomNavigationSwitchesPages() {
        MainActivity activity = start();
        assertTrue(app instanceof MainApplication);
        // The static app context is the same object the test environment created.
        assertSame(app, MainApplication.getAppContext());

        ViewPager pager = activity.findViewById(R.id.vpFragment);
        BottomNavigationViewEx navigation = activity.findViewById(R.id.navigation);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(adapter.getItem(0) instanceof HomeFragment);
        assertNotNull(activity.findViewById(R.id.tvPrecent));

        // Bottom tabs map to pager pages: home to 0, dashboard to 1, notifications to 2. Each
        // page's own view is then looked up to confirm it was inflated.
        activity.findViewById(R.id.navigation_dashboard).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(adapter.getItem(1) instanceof FeatureFragment);
        assertNotNull(activity.findViewById(R.id.fvApp));

        activity.findViewById(R.id.navigation_notifications).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(adapter.getItem(2) instanceof SettingFragment);
        assertNotNull(activity.findViewById(R.id.setting_notification_toggle));

        activity.findViewById(R.id.navigation_home).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Swiping the pager moves the checked tab along with it.
        pager.setCurrentItem(1);
        assertEquals(R.id.navigation_dashboard, navigation.getSelectedItemId());
    }

    @Test
    public void recordsUseTimeAndShowsResidentNotification() {
        long before = System.currentTimeMillis();
        start();
        // Startup writes the current time under "last_main_use_time".
        assertTrue(Prefs.getInstance().getLong("last_main_use_time") >= before);
        // Id 102 is the resident notification posted at startup.
        assertNotNull(shadowOf(notificationManager()).getNotification(102));
    }

    @Test
    public void residentNotificationStaysOffWhenTurnedOff() {
        // With "resident_state" false before start, no notification 102 is posted.
        Prefs.getInstance().putBoolean("resident_state", false);
        start();
        assertNull(shadowOf(notificationManager()).getNotification(102));
    }

    @Test
    public void backGoesHomeThenAsksToExit() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.vpFragment);
        pager.setCurrentItem(2);

        // The first back press on a page other than home returns to page 0 and does not finish.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A back press on home opens the exit confirmation; 500 ms of looper time lets it appear
        // in the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, activity.getString(R.string.exit_confirm)));
        assertFalse(activity.isFinishing());

        // Confirming with OK finishes the activity.
        findText(root, activity.getString(android.R.string.ok)).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Another app's "pageName" opens no page it could not open itself, nor this one again. */
    @Test
    public void pageNameExtraStartsNoInternalPage() {
        // Storage is granted first, so a missing permission cannot be why nothing starts.
        VideoActivityTest.grantStorage(app);
        // The pages tried are an internal activity and MainActivity itself.
        for (Class<?> page : new Class<?>[]{DeviceInfoActivity.class, MainActivity.class}) {
            Intent intent = new Intent(app, MainActivity.class).putExtra("pageName", page.getName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void aboutStartsFromTheApplicationContext() {
        // Starting from the application context, not an activity, must still record a started
        // AboutusActivity.
        AboutusActivity.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutusActivity.class.getName(), started.getComponent().getClassName());
    }

    /** A FeatureView made in code has no title; a CountDownView under wrap_content wraps its icon. */
    @Test
    public void viewsWithoutAttributesInflateAndMeasure() {
        new FeatureView(app);
        CountDownView countDown = new CountDownView(app);
        // AT_MOST 500 in both directions; the view must pick a non-zero size and come out square.
        int atMost = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST);
        countDown.measure(atMost, atMost);
        assertTrue(countDown.getMeasuredWidth() > 0);
        assertEquals(countDown.getMeasuredWidth(), countDown.getMeasuredHeight());
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the CharSequence by its characters, so styled text matches its
        // plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order; the first match is returned.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
