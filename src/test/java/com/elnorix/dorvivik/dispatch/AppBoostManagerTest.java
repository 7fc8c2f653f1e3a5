/*
 * Checks which installed apps the boost scan reports, given the stored time of the last boost.
 * scan() starts an asynchronous load and collects every package passed to onAppLoaded. It returns
 * only after onAppsLoaded fires, so each call sees one complete scan. The test plants user,
 * flagged-system, low-uid, own and uninstalled packages, then runs the scan twice with different
 * last boost times.
 */
package com.elnorix.dorvivik.dispatch;

import android.content.pm.ApplicationInfo;

import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.bean.AppInfo2;
import com.elnorix.dorvivik.common.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.elnorix.dorvivik.TestApps.MIN;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppBoostManagerTest {

    @Before
    public void setUp() {
        TestApps.resetProcessState();
    }

    /** Package names of the apps one scan reports. */
    private static Set<String> scan() {
        Set<String> found = new HashSet<>();
        // A one-element array lets the anonymous callback set the flag that the wait loop polls.
        boolean[] done = {false};
        AppBoostManager.getInstance().loadApps(new AppBoostManager.AppCallback() {
            @Override
            public void onAppLoaded(AppInfo2 appInfo) {
                found.add(appInfo.getPackageName());
            }

            @Override
            public void onAppsLoaded(List<AppInfo2> appInfoList) {
                done[0] = true;
            }
        });
        // Blocks until onAppsLoaded has run. Only then is found complete.
        TestApps.waitUntil(0, () -> done[0]);
        return found;
    }

    @Test
    public void scanSkipsSystemAppsThisAppUnknownPackagesAndAppsUnusedSinceTheLastBoost() throws Exception {
        long now = System.currentTimeMillis();
        TestApps.install("com.example.recent", "Recent", 1000, 10081, 0);
        TestApps.install("com.example.stale", "Stale", 1000, 10082, 0);
        TestApps.install("com.example.flagged", "Flagged", 1000, 10083, ApplicationInfo.FLAG_SYSTEM);
        TestApps.install("com.example.lowuid", "LowUid", 1000, 999, 0);
        TestApps.use("com.example.recent", now - 5 * MIN, MIN);
        TestApps.use("com.example.stale", now - 30 * MIN, MIN);
        TestApps.use("com.example.flagged", now - 5 * MIN, MIN);
        TestApps.use("com.example.lowuid", now - 5 * MIN, MIN);
        TestApps.use(RuntimeEnvironment.getApplication().getPackageName(), now - 5 * MIN, MIN);
        // Every excluded kind has a recent use, so only the filters can keep it out: the system
        // flag, uid 999, this app's own package and a package that was never installed.
        TestApps.use("com.example.removed", now - 5 * MIN, MIN);

        // A boost 20 minutes ago: only apps used since then count.
        Prefs.getInstance().putLong("last_boost_time", now - 20 * MIN);
        // Stale's use 30 minutes ago comes before the boost, so only Recent remains.
        assertEquals(new HashSet<>(Arrays.asList("com.example.recent")), scan());

        // No boost within the hour: every user app used in the last hour counts.
        Prefs.getInstance().putLong("last_boost_time", now - 61 * MIN);
        // Falling back to the last hour brings Stale's use 30 minutes ago back in.
        assertEquals(new HashSet<>(Arrays.asList("com.example.recent", "com.example.stale")), scan());
    }
}
