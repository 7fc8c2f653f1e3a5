/*
 * Runs the usage ranker under Robolectric, with apps and usage records planted through TestApps.
 * Each test installs packages, records foreground time relative to one reference time, then ranks
 * usage over the last six hours. It checks which packages come back, in what order and with what
 * totals. Process state is reset before each test so that installs and records from one test don't
 * leak into the next.
 */
package com.elnorix.dorvivik.clearlib.usage;

import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.clearlib.model.BatteryUsage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnorix.dorvivik.TestApps.MIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUsageRankerTest {

    /**
     * Taken once per test so that every usage record and the six-hour window share one reference
     * time.
     */
    private long now;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        now = System.currentTimeMillis();
    }

    private static List<String> packages(List<BatteryUsage> usages) {
        List<String> names = new ArrayList<>();
        for (BatteryUsage usage : usages) {
            names.add(usage.getPkgName());
        }
        return names;
    }

    @Test
    public void userAppsAreRankedByForegroundTimeWithSystemAppsAndThisAppLeftOut() throws Exception {
        TestApps.install("com.example.a", "A", 1000, 10111, 0);
        TestApps.install("com.example.b", "B", 1000, 10112, 0);
        TestApps.install("com.example.c", "C", 1000, 10113, 0);
        // The system app differs from the user apps only in its uid, 999.
        TestApps.install("com.example.system", "System", 1000, 999, 0);
        TestApps.install("com.whatsapp", "WhatsApp", 1000, 10114, 0);
        // A's two records add up to 25 minutes.
        TestApps.use("com.example.a", now - 60 * MIN, 15 * MIN);
        TestApps.use("com.example.a", now - 5 * MIN, 10 * MIN);
        TestApps.use("com.example.b", now - 5 * MIN, 30 * MIN);
        TestApps.use("com.example.c", now - 5 * MIN, 20 * MIN);
        TestApps.use("com.example.system", now - 5 * MIN, 90 * MIN);
        TestApps.use(RuntimeEnvironment.getApplication().getPackageName(), now - 5 * MIN, 90 * MIN);
        TestApps.use("com.whatsapp", now - 5 * MIN, 90 * MIN);
        // This app's own package, the system app, the other user package and a package that was
        // never installed each have 90 minutes, more than any kept app. If any of them got
        // through, it would top the list.
        TestApps.use("com.example.removed", now - 5 * MIN, 90 * MIN);

        List<BatteryUsage> ranked = AppUsageRanker.getBatteryUsage(now - 6 * 60 * MIN);

        // B's 30 minutes beat A's summed 25, which beat C's 20.
        assertEquals(Arrays.asList("com.example.b", "com.example.a", "com.example.c"), packages(ranked));
        assertEquals(25 * MIN, ranked.get(1).getCostTime());
        assertEquals("A", ranked.get(1).getAppName());
        for (BatteryUsage usage : ranked) {
            assertTrue(usage.isChecked());
        }
    }

    /** The fifteen kept are the heaviest users. */
    @Test
    public void atMostFifteenAppsAreKept() throws Exception {
        for (int i = 1; i <= 17; i++) {
            TestApps.install("com.example.app" + i, "App " + i, 1000, 10120 + i, 0);
            // App i gets i minutes, so usage grows with the index.
            TestApps.use("com.example.app" + i, now - 5 * MIN, i * MIN);
        }

        List<BatteryUsage> ranked = AppUsageRanker.getBatteryUsage(now - 6 * 60 * MIN);

        assertEquals(15, ranked.size());
        assertEquals("com.example.app17", ranked.get(0).getPkgName());
        // Dropping the two lightest, app1 and app2, leaves app3 as the fifteenth.
        assertEquals("com.example.app3", ranked.get(14).getPkgName());
        for (int i = 1; i < ranked.size(); i++) {
            assertTrue(ranked.get(i - 1).getCostTime() >= ranked.get(i).getCostTime());
        }
    }
}
