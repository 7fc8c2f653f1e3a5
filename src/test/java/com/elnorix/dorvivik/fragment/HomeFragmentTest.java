/*
 * Checks the home screen's memory gauge and its shortcuts to the four main features. The test
 * fixes the activity manager's memory info before MainActivity is built, so the gauge reads a
 * known figure. It then clicks each shortcut and checks the started activity and its source
 * string. The two boost shortcuts must also pass on the used percentage.
 */
package com.elnorix.dorvivik.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.activity.BatterySaverActivity;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.activity.CleanActivity;
import com.elnorix.dorvivik.activity.CpuCoolerActivity;
import com.elnorix.dorvivik.activity.MainActivity;
import com.elnorix.dorvivik.clearlib.util.MemoryUtils;
import com.elnorix.dorvivik.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        TestApps.resetProcessState();
    }

    @Test
    public void showsUsedMemoryAndOpensTheFourFeatures() {
        // A quarter of the total is free, so 75 % is used.
        long total = MemoryUtils.getTotalMemory();
        // A zero total would make the free quarter zero and the percentage meaningless.
        assertTrue(total > 0);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = total / 4;
        info.totalMem = total;
        // Set before the activity is built, so the first reading already uses it.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears starts made during launch, so each assertStarted sees only its own click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        assertEquals("75% Used", ((TextView) activity.findViewById(R.id.tvPrecent)).getText().toString());
        assertEquals("Memory " + SizeFormatter.formatSize(total),
                ((TextView) activity.findViewById(R.id.tvRam)).getText().toString());

        activity.findViewById(R.id.ll_junkfiles_layout).performClick();
        TestApps.assertStarted(activity, CleanActivity.class, "home_clean");

        activity.findViewById(R.id.ll_phoneboost_layout).performClick();
        // The boost intent carries the used percentage, 75, as progress. A value of -1 would mean
        // the extra is missing.
        assertEquals(75, TestApps.assertStarted(activity, BoostActivity.class, "home_boost")
                .getIntExtra("progress", -1));

        activity.findViewById(R.id.llRam).performClick();
        // The top memory row opens the same boost screen with its own source string and the same
        // progress.
        assertEquals(75, TestApps.assertStarted(activity, BoostActivity.class, "home_top_boost")
                .getIntExtra("progress", -1));

        activity.findViewById(R.id.ll_cpu).performClick();
        TestApps.assertStarted(activity, CpuCoolerActivity.class, "home_cpu");

        activity.findViewById(R.id.ll_battery).performClick();
        TestApps.assertStarted(activity, BatterySaverActivity.class, "home_battery");
    }
}
