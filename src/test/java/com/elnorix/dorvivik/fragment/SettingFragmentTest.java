/*
 * Tests the settings tab of MainActivity: the install-age and cleaned-size counters, the resident
 * notification switch, the rating dialog, the update check and the about screen. openSettings()
 * builds the activity and switches to the settings tab. It then runs the main looper long enough
 * for the counters to finish, and clears activities started so far. Install time and total cleaned
 * size are planted before the tab opens, so its counters read them.
 */
package com.elnorix.dorvivik.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.activity.AboutusActivity;
import com.elnorix.dorvivik.activity.MainActivity;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.dialog.RateDialog;
import com.elnorix.dorvivik.util.AppUtils;
import com.elnorix.dorvivik.util.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity openSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_notifications).performClick();
        // 1500 ms of looper time lets the count-up reach its final figures before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Drops starts made during launch, so later checks see only what the rows start.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countsUpDaysSinceInstallAndCleanedSize() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - (3 * 24 + 1) * 3600_000L;
        Prefs.getInstance().putLong("com.elnorix.dorvivik.key_total_clean_size", 150L * 1024 * 1024);

        MainActivity activity = openSettings();

        assertEquals("3 days", text(activity, R.id.text_day));
        // 50 hours is 2 days and 2 hours, so the whole-day count rounds down to 2.
        assertEquals(2, AppUtils.getDaysSince(app, System.currentTimeMillis() - 50 * 3600_000L));
        // 150 MiB stored in bytes shows as 150 with the unit MB.
        assertEquals("150", text(activity, R.id.text_mem_size));
        assertEquals("MB", text(activity, R.id.text_mem_unit));
    }

    @Test
    public void settingsRowsToggleRateUpdateAndAbout() {
        MainActivity activity = openSettings();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 102 is the resident notification, already posted by the time settings open.
        assertNotNull(shadowOf(nm).getNotification(102));

        // Resident notification switch: off, then on again.
        View toggle = activity.findViewById(R.id.setting_notification_toggle)
                .findViewById(R.id.setting_item_checkbox);
        toggle.performClick();
        assertFalse(NotificationHelper.isResidentEnabled());
        // Switching off cancels the notification as well as clearing the setting.
        assertNull(shadowOf(nm).getNotification(102));
        toggle.performClick();
        assertTrue(NotificationHelper.isResidentEnabled());
        assertNotNull(shadowOf(nm).getNotification(102));

        // Rate us: a rating opens this app's store page and closes the dialog.
        activity.findViewById(R.id.tv_setting_rateus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        assertTrue(dialog.isShowing());
        RatingBar ratingBar = dialog.findViewById(R.id.rating_bar);
        // A DPAD right press on the bar sets a rating without touch events.
        ratingBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        // The rating closes the dialog and starts a view intent for this package's store page.
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // Update check with no newer version known.
        activity.findViewById(R.id.tv_setting_update).performClick();
        // With no newer version known, only a toast appears.
        assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());

        // About: app name and version.
        activity.findViewById(R.id.tv_setting_aboutus).performClick();
        // About is started with no source string.
        Intent about = TestApps.assertStarted(activity, AboutusActivity.class, null);
        // Built from the started intent, so the about screen gets exactly what the row passed.
        AboutusActivity aboutus = Robolectric.buildActivity(AboutusActivity.class, about).setup().get();
        assertEquals(app.getString(R.string.app_name), text(aboutus, R.id.aboutus_app_name));
        assertEquals("1.0", text(aboutus, R.id.aboutus_app_version));
    }
}
