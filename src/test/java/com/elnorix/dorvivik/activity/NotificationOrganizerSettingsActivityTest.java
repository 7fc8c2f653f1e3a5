/*
 * Robolectric tests for the notification organizer settings screen. setUp installs four fake
 * packages. open() builds the activity, polls the main looper until its RecyclerView has rows, and
 * maps each row's name text to its switch. listened() reads the stored set of switched-on packages
 * from Prefs. The first test checks three things: only user apps appear, the first load switches
 * on everything outside the whitelist, and clicks are stored and win on the next load. The second
 * test checks that the progress bar hides even when the package listing fails.
 */
package com.elnorix.dorvivik.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.common.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationOrganizerSettingsActivityTest {

    /**
     * The Prefs key the screen stores switched-on package names under; the assertions only hold if
     * the activity writes this same key.
     */
    private static final String LIST = "key_notification_cleaner_listener_app_list";

    @Before
    public void setUp() {
        // Runs before installing so each test starts from a fresh process state; the first test
        // depends on meeting no stored choice.
        TestApps.resetProcessState();
        install("com.example.chat", 0);
        install("com.whatsapp", 0);          // on the whitelist
        install("com.android.mms", 0);       // messaging: never listed
        // FLAG_SYSTEM makes this a system app, which the first test expects the screen to leave
        // out of its rows.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
    }

    private static void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // Installing through the shadow package manager makes the package visible to the
        // activity's queries in this process.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the screen, waits for its list and returns each row's switch by package name. */
    private static Map<String, SwitchCompat> open() throws InterruptedException {
        NotificationOrganizerSettingsActivity activity =
                Robolectric.buildActivity(NotificationOrganizerSettingsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_settings);
        // The list fills asynchronously, so each round runs 50 ms of main-looper time and then
        // sleeps 20 ms of real time for background work; it fails after 301 empty rounds, about
        // six seconds of real sleep.
        for (int i = 0; list.getChildCount() == 0; i++) {
            if (i > 300) fail("no apps listed");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // LinkedHashMap keeps the on-screen row order, which the tests compare as a key list.
        Map<String, SwitchCompat> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
            rows.put(name, (SwitchCompat) list.getChildAt(i).findViewById(R.id.switch_setting));
        }
        return rows;
    }

    private static Set<String> listened() {
        // Returns an empty set when nothing has been stored yet.
        return Prefs.getInstance().getStringSet(LIST, new HashSet<String>());
    }

    @Test
    public void firstLoadSwitchesOnAppsOutsideWhitelistAndLaterLoadsKeepTheChoice() throws Exception {
        Map<String, SwitchCompat> rows = open();
        // User apps only, the switched-on ones first.
        assertEquals(Arrays.asList("com.example.chat", "com.whatsapp"), Arrays.asList(rows.keySet().toArray()));
        assertTrue(rows.get("com.example.chat").isChecked());
        assertFalse(rows.get("com.whatsapp").isChecked());
        // Only the chat app is stored after the first load; mms and the system app appear neither
        // in the rows nor in the set.
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat")), listened());

        // Each click toggles a switch and rewrites the stored set: whatsapp on and chat off leaves
        // only com.whatsapp.
        rows.get("com.whatsapp").performClick();
        rows.get("com.example.chat").performClick();
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp")), listened());

        // Not the first load any more: the stored choice stands, whitelist or not.
        rows = open();
        // The reopened list puts the now switched-on whatsapp first, so the order flips.
        assertEquals(Arrays.asList("com.whatsapp", "com.example.chat"), Arrays.asList(rows.keySet().toArray()));
        assertTrue(rows.get("com.whatsapp").isChecked());
        assertFalse(rows.get("com.example.chat").isChecked());
    }

    @Test
    @Config(shadows = AppManagerActivityTest.FailingPackageList.class)
    public void aFailedListingStillEndsTheSpinner() {
        View spinner = Robolectric.buildActivity(NotificationOrganizerSettingsActivity.class)
                .setup().get().findViewById(R.id.pb);
        // Passes only once the pb view is GONE, which shows that the failure path also hides it.
        TestApps.waitUntil(50, () -> spinner.getVisibility() == View.GONE);
    }
}
