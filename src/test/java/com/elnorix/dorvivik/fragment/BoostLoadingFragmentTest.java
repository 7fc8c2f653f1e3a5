/*
 * Tests the boost flow of BoostActivity: the loading list of running apps, its selected total and
 * the result it ends on. Apps and usage records are planted through TestApps, and the last boost
 * time through Prefs. The choreographer is paused so that the endless animations only move on when
 * the test moves the clock. Waits go through TestApps.waitUntil, with a condition on the shown
 * fragment or view.
 */
package com.elnorix.dorvivik.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.util.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static com.elnorix.dorvivik.TestApps.MIN;
import static com.elnorix.dorvivik.TestApps.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BoostLoadingFragmentTest {

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        // endless animations: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
    }

    /** Starts BoostActivity and runs it until the result screen shows; returns its hint. */
    private static String boostResult() {
        // Each call builds a fresh activity, so its own scan reads the current Prefs.
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        TestApps.waitUntil(250, () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container) instanceof AdCompleteFragment);
        // The hint is read only once the result fragment is in place.
        return text(activity.getWindow().getDecorView(), R.id.tvHint);
    }

    @Test
    public void nothingIsBoostedWithNoAppFoundOrWithin30sOfABoost() throws Exception {
        String nothing = RuntimeEnvironment.getApplication().getString(R.string.boosted_nothing);

        // 31 s after a boost the scan runs, and finds no used app.
        Prefs.getInstance().putLong("last_boost_time", System.currentTimeMillis() - 31000);
        // With no app installed, the scan finds nothing to list.
        assertEquals(nothing, boostResult());

        // 10 s after a boost no scan runs, so an app used since then is not listed either.
        long now = System.currentTimeMillis();
        TestApps.install("com.example.chat", "Chat", 1000, 10091, 0);
        // The use one second ago comes well after the boost ten seconds ago, so only the skipped
        // scan keeps it off the list.
        TestApps.use("com.example.chat", now - 1000, MIN);
        Prefs.getInstance().putLong("last_boost_time", now - 10000);
        assertEquals(nothing, boostResult());
    }

    @Test
    public void totalCountsEachAppOnceAndOnlyWhileChecked() throws Exception {
        long now = System.currentTimeMillis();
        // The third install argument is the size that the total adds up: 400000 plus 100000 gives
        // the 500000 shown below.
        TestApps.install("com.example.maps", "Maps", 400000, 10092, 0);
        TestApps.install("com.example.news", "News", 100000, 10093, 0);
        // Maps shows up in two usage records: one row, two processes, its size counted once.
        TestApps.use("com.example.maps", now - 5 * MIN, MIN);
        TestApps.use("com.example.maps", now - 3 * MIN, MIN);
        TestApps.use("com.example.news", now - 5 * MIN, MIN);

        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        View root = activity.findViewById(R.id.fl_container);
        // The bottom bar becoming visible is the signal that the scan has filled the list.
        TestApps.waitUntil(250, () -> root.findViewById(R.id.llBottom).getVisibility() == View.VISIBLE);
        // The count is two, not three: Maps' two records fold into one app.
        assertEquals("2", text(root, R.id.tvAppCount));
        assertEquals(StorageHelper.formatFileSize(500000), text(root, R.id.tvBoostSize));

        RecyclerView list = root.findViewById(R.id.rvRunningApp);
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Maps' two records show as two processes, and News has one.
            int processes = text(row, R.id.tvAppName).equals("Maps") ? 2 : 1;
            assertEquals(activity.getString(R.string.running_process, processes), text(row, R.id.tvProcess));
            // Rows start checked, so clicking each one unchecks it.
            row.performClick();
        }
        // With both rows unchecked, the total drops to zero.
        assertEquals(StorageHelper.formatFileSize(0), text(root, R.id.tvBoostSize));

        // Nothing checked: Boost reports nothing boosted and starts no 30 s window.
        root.findViewById(R.id.btnBoost).performClick();
        TestApps.waitUntil(250, () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container) instanceof AdCompleteFragment);
        assertEquals(activity.getString(R.string.boosted_nothing),
                text(activity.getWindow().getDecorView(), R.id.tvHint));
        // Prefs was reset, so the boost time is still 0: an empty boost records no boost time.
        assertEquals(0, Prefs.getInstance().getLong("last_boost_time"));
    }
}
