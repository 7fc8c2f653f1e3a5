/*
 * Walks BoostActivity from its running-app list to the boost result, with animation frames paused.
 * Two used packages with APK files of 300000 and 500000 bytes are installed, and a starting total
 * is stored in Prefs. The activity is launched with a "progress" extra. The test then unchecks one
 * row, presses boost and waits for the completion fragment. It checks which package was
 * force-stopped, the totals written back to Prefs, and that the progress rings stopped turning.
 */
package com.elnorix.dorvivik.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.util.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static com.elnorix.dorvivik.TestApps.MIN;
import static com.elnorix.dorvivik.TestApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        // endless animations: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void boostListsUsedAppsAndStopsTheCheckedOnes() throws Exception {
        long now = System.currentTimeMillis();
        // The APK sizes are what the boost total adds up: 300000 + 500000 = 800000 with both
        // checked.
        TestApps.install("com.example.chat", "Chat", 300000, 10071, 0);
        TestApps.install("com.example.game", "Game", 500000, 10072, 0);
        TestApps.use("com.example.chat", now - 5 * MIN, MIN);
        TestApps.use("com.example.game", now - 5 * MIN, MIN);
        // A starting total, so the end can check that it grew by Chat's 300000 only.
        Prefs.getInstance().putLong("com.elnorix.dorvivik.key_total_clean_size", 1000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoostActivity.class)
                .putExtra("progress", 63);
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class, intent).setup().get();
        View root = activity.findViewById(R.id.fl_container);
        // The bottom bar becomes visible once the list of used apps has loaded.
        TestApps.waitUntil(250, () -> root.findViewById(R.id.llBottom).getVisibility() == View.VISIBLE);

        assertEquals("63", text(root, R.id.tvUsed));
        assertEquals("2", text(root, R.id.tvAppCount));
        assertEquals(StorageHelper.formatFileSize(800000), text(root, R.id.tvBoostSize));

        // Uncheck Game: only Chat stays in the total.
        RecyclerView list = root.findViewById(R.id.rvRunningApp);
        boolean found = false;
        // Every row is scanned by its shown name; a click toggles that row's check.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (text(row, R.id.tvAppName).equals("Game")) {
                row.performClick();
                found = true;
            }
        }
        assertTrue(found);
        // With Game unchecked, the total falls to Chat's 300000.
        assertEquals(StorageHelper.formatFileSize(300000), text(root, R.id.tvBoostSize));

        root.findViewById(R.id.btnBoost).performClick();
        // Commits the progress page at once, so its ring can be found before the wait.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Held now, because the page is replaced when the boost completes.
        View ring = activity.findViewById(R.id.out_dot_circle);
        TestApps.waitUntil(250, () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container) instanceof AdCompleteFragment);
        // The progress page is gone, and its rings no longer turn.
        float angle = ring.getRotation();
        // 300 ms of frames, which would move a ring that was still animating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(angle, ring.getRotation(), 0f);

        assertEquals(activity.getString(R.string.boosted), text(activity.getWindow().getDecorView(), R.id.tvHint));
        ViewGroup cards = activity.findViewById(R.id.llFunctionContainer);
        assertEquals(1, cards.getChildCount());
        // One feature card, identified by the pref key in its tag.
        assertEquals("com.elnorix.dorvivik.key_auto_clean_notification_enabled", cards.getChildAt(0).getTag());

        ShadowActivityManager am = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        assertTrue(am.isPackageForceStopped("com.example.chat"));
        assertFalse(am.isPackageForceStopped("com.example.game"));
        // 1000 + 300000: the unchecked Game's bytes are not added.
        assertEquals(1000 + 300000, Prefs.getInstance().getLong("com.elnorix.dorvivik.key_total_clean_size"));
        // The boost time is stored during the test, after now was read.
        assertTrue(Prefs.getInstance().getLong("last_boost_time") > now);
    }
}
