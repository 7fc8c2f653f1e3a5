/*
 * Robolectric tests for the junk scan-and-clean screen. Each test creates files of set sizes under
 * the shadow external storage and starts CleanActivity. It waits for the result list, toggles
 * group and item checks, and reads the Clean button's byte total. After cleaning it checks which
 * files and directories remain, the running total in Prefs and the hint on the result fragment.
 * Scans and cleans run on Rx threads, so waitFor mixes main-looper idling with real sleeps. Groups
 * arrive in no fixed order, so the helpers look them up by name; they all read the activity field
 * set by the last start.
 */
package com.elnorix.dorvivik.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.FakeMediaProvider;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.adapter.ExpandableCleanAdapter;
import com.elnorix.dorvivik.clearlib.model.JunkFile;
import com.elnorix.dorvivik.clearlib.model.JunkGroup;
import com.elnorix.dorvivik.common.Preferences;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.dispatch.JunkCleaner;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.fragment.CleanNoPermissionFragment;
import com.elnorix.dorvivik.util.RxTimer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {

    /**
     * Prefs key for the running count of bytes cleaned; tests seed it with 1000 and expect it to
     * grow by exactly the bytes cleaned.
     */
    private static final String TOTAL = "com.elnorix.dorvivik.key_total_clean_size";
    /**
     * Prefs key for the time of the last clean, read by the two-minute rule and left at 0 when
     * nothing was cleaned.
     */
    private static final String LAST = "last_clean_time";

    /**
     * Set by whichever start path ran last; list(), current() and hint() all read it, so a test
     * must start the activity before calling them.
     */
    private CleanActivity activity;

    @Before
    public void setUp() {
        // Each test starts from reset process state, so Prefs values such as LAST begin unset and
        // read as 0.
        TestApps.resetProcessState();
    }

    @Test
    public void scanAndCleanDeletesExactlyTheCheckedItems() throws Exception {
        grantStorage();
        FakeMediaProvider media = FakeMediaProvider.register();
        // write() sizes each file with setLength, so the list shows exact byte counts: 100 + 200 +
        // 250 + 300 + 50 = 900 checked bytes.
        File ad = write(".adcache/a.dat", 100);
        File adDownload = write("ad_download/b.dat", 200);
        File cache = write("Android/data/com.dorvivik.app/cache/c.tmp", 250);
        File residual = write("tencent/MicroMsg/d.dat", 300);
        // The broken apk is both on disk and in the fake media store, so cleaning it must also
        // drop its media entry.
        media.add(write("Download/broken.apk", 50));
        // 10 << 20 = 10,485,760 bytes; this file starts unchecked and is missing from the 900B
        // total.
        File big = write("Movies/film.mp4", 10 << 20);
        media.add(big);
        Prefs.getInstance().putLong(TOTAL, 1000);

        Button clean = startAndWaitForList();
        // Everything but the big file starts checked.
        assertEquals("Clean 900B", clean.getText().toString());
        // "redisual" is the group name as the app spells it; unchecking its only item takes 900 −
        // 300 = 600.
        clickChild("redisual", 0);
        assertEquals("Clean 600B", clean.getText().toString());

        clean.performClick();
        waitFor(() -> current() instanceof AdCompleteFragment);
        // Parent directories are checked rather than the files themselves, so cleaning must remove
        // each junk folder, not just empty it.
        assertFalse(ad.getParentFile().exists() || adDownload.getParentFile().exists() || cache.getParentFile().exists());
        assertTrue(residual.exists() && big.exists());
        // Only the big file's entry is left in the media store; the cleaned apk's entry has been
        // removed.
        assertEquals(Collections.singletonList(big.getPath()), media.paths());
        // The seeded 1000 plus the 600 bytes that were checked.
        assertEquals(1600, Prefs.getInstance().getLong(TOTAL));
        assertEquals(activity.getString(R.string.all_cleaned), hint());
        ViewGroup cards = activity.findViewById(R.id.llFunctionContainer);
        // The first card on the result page carries the auto-boost key as its tag.
        assertEquals("com.elnorix.dorvivik.key_auto_boost_enabled", cards.getChildAt(0).getTag());
    }

    @Test
    public void checkingItemsAndGroupsChangesTheTotal() throws Exception {
        grantStorage();
        File ad = write(".adcache/a.dat", 100);
        write("ad_download/b.dat", 200);
        File cache = write("Android/data/com.dorvivik.app/cache/c.tmp", 250);

        Button clean = startAndWaitForList();
        // 100 + 200 + 250 = 550 with every item checked.
        assertEquals("Clean 550B", clean.getText().toString());
        clickChild("ad", 0);
        // Child 0 of the ad group is the 100-byte file: 550 − 100 = 450.
        assertEquals("Clean 450B", clean.getText().toString());
        // Partly checked -> all checked -> none checked -> all checked.
        clickGroup("ad");
        assertEquals("Clean 550B", clean.getText().toString());
        clickGroup("ad");
        // Unchecking the whole ad group removes 100 + 200, leaving only the 250-byte cache.
        assertEquals("Clean 250B", clean.getText().toString());
        clickGroup("ad");
        assertEquals("Clean 550B", clean.getText().toString());

        // Tapping an item shows its paths.
        list().performItemClick(null, list().getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(group("app_cache"), 0)), 0);
        // The item click opens a dialog whose last line is the cache file's parent directory.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String paths = ((TextView) dialog.findViewById(R.id.tv_path)).getText().toString();
        assertTrue(paths, paths.endsWith("\n" + cache.getParent()));
        dialog.dismiss();

        // With nothing checked, Clean ends in the nothing-to-clean result.
        clickGroup("ad");
        clickChild("app_cache", 0);
        // Unchecking the ad group (−300) and the cache item (−250) leaves 0.
        assertEquals("Clean 0B", clean.getText().toString());
        clean.performClick();
        // No waitFor here: the nothing-to-clean result is expected after only 500 ms of looper
        // time.
        idle(Duration.ofMillis(500));
        assertEquals(activity.getString(R.string.boosted_nothing), hint());
        assertTrue(ad.exists() && cache.exists());
        // LAST is still 0 after the reset, so a clean with nothing checked records no clean time.
        assertEquals(0, Prefs.getInstance().getLong(LAST));
    }

    @Test
    public void withinTwoMinutesOfACleanNothingIsScanned() throws Exception {
        grantStorage();
        File ad = write(".adcache/a.dat", 100);
        // The activity is only created here, not started, so the clean time can be set before the
        // check runs on start.
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).create();
        // Stored with the app's own clock; the check runs on start.
        Preferences.saveCurrentTime(LAST);
        long cleanedAt = Prefs.getInstance().getLong(LAST);
        // 90 s ago is inside the two-minute window, so start skips the scan and shows the
        // nothing-to-clean result.
        Prefs.getInstance().putLong(LAST, cleanedAt - 90_000);
        activity = controller.start().postCreate(null).resume().visible().get();
        idle(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.boosted_nothing), hint());
        assertTrue(ad.exists());

        // 125 s ago is past the 120 s window, so a fresh start scans again and lists the 100-byte
        // file.
        Prefs.getInstance().putLong(LAST, cleanedAt - 125_000);
        assertEquals("Clean 100B", startAndWaitForList().getText().toString());
    }

    @Test
    public void withoutStoragePermissionOnlyTheNoPermissionPageShows() {
        // No storage permission is granted in this test.
        activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        idle(Duration.ofSeconds(1));
        assertTrue(current() instanceof CleanNoPermissionFragment);
    }

    /** A group that fails to clean still ends the clean, and the groups before it count. */
    @Test
    public void aFailingGroupStillEndsTheClean() throws Exception {
        File ad = write(".adcache/a.dat", 100);
        JunkFile file = new JunkFile();
        file.setChecked(true);
        file.setCacheSize(100);
        file.setFileList(Collections.singletonList(ad));
        JunkGroup adGroup = new JunkGroup();
        adGroup.setName("ad");
        adGroup.setFiles(Collections.singletonList(file));
        Prefs.getInstance().putLong(TOTAL, 1000);
        // The second group is a bare JunkGroup with nothing set. The test expects cleanJunk still
        // to finish, and the ad group cleaned before it still to count.
        JunkCleaner.getInstance().setCategories(Arrays.asList(adGroup, new JunkGroup()));
        boolean[] finished = {false};
        JunkCleaner.getInstance().cleanJunk(new RxTimer.TimerCallback() {
            public void onTick(Object group) {
            }

            public void onFinished() {
                finished[0] = true;
            }
        });
        waitFor(() -> finished[0]);
        assertFalse(ad.exists());
        // The seeded 1000 plus the ad group's 100.
        assertEquals(1100, Prefs.getInstance().getLong(TOTAL));
    }

    @Test
    public void progressLoopStopsWhenTheScanEndsAfterLeavingOrWithNothing() {
        grantStorage();
        // Animations end at once, so a loop left running cannot keep moving the clock.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ClassParameter.from(float.class, 0f));
        TestScheduler io = new TestScheduler();
        // Every Rx io scheduler now hands back this TestScheduler, so the scan reports only when
        // triggerActions is called.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        try {
            // Left before the scan reports, then kept until it reports nothing.
            for (boolean leave : new boolean[]{true, false}) {
                ActivityController<CleanActivity> controller =
                        Robolectric.buildActivity(CleanActivity.class).setup();
                activity = controller.get();
                if (leave) {
                    // In the first pass the activity is destroyed before the scan is allowed to
                    // report.
                    controller.pause().stop().destroy();
                }
                io.triggerActions();
                idle(Duration.ofSeconds(5));
                // Duration.ZERO means the main looper holds no delayed task, so the progress loop
                // has stopped in both passes.
                assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
            }
            // activity is from the second pass, which stayed open; no files were written, so the
            // scan found nothing.
            assertEquals(activity.getString(R.string.boosted_nothing), hint());
        } finally {
            // Resetting in finally puts back the real io scheduler even when an assertion fails,
            // so later tests are not left with a TestScheduler.
            RxJavaPlugins.reset();
        }
    }

    private Button startAndWaitForList() throws InterruptedException {
        activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // The clean button is part of the result list and exists only once the scan has reported.
        waitFor(() -> activity.findViewById(R.id.btn_clean_load_result_clean) != null);
        return activity.findViewById(R.id.btn_clean_load_result_clean);
    }

    private ExpandableListView list() {
        return activity.findViewById(R.id.expandablelistview_clean_load_result);
    }

    private ExpandableCleanAdapter adapter() {
        return (ExpandableCleanAdapter) list().getExpandableListAdapter();
    }

    /** The groups come in the order the parallel scans end, so they are found by name. */
    private int group(String name) {
        // The search has no bound, so the name must be one of the adapter's groups.
        int i = 0;
        while (!adapter().getGroupItem(i).getName().equals(name)) {
            i++;
        }
        return i;
    }

    private void clickGroup(String name) {
        // A fresh group view is built with no convertView and its check control is clicked. This
        // works only because the click acts on adapter data, not on the row on screen.
        adapter().getGroupView(group(name), true, null, list()).findViewById(R.id.group_title_checked).performClick();
    }

    private void clickChild(String name, int child) {
        // Same approach as clickGroup, for child rows and their own check control.
        adapter().getChildView(group(name), child, false, null, list()).findViewById(R.id.checked_view).performClick();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private String hint() {
        // hint() is valid only on the result page; on any other page it fails here rather than
        // with a cast or missing-view error.
        assertTrue(current() instanceof AdCompleteFragment);
        return ((TextView) current().getView().findViewById(R.id.tvHint)).getText().toString();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File write(String path, long size) throws IOException {
        // Paths are relative to the shadow external storage root; parent directories are created
        // as needed.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without writing any content.
            out.setLength(size);
        }
        return file;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Scans and cleans run on Rx threads, and the clean's minimum time is real time. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 150 rounds of 100 ms looper time plus 100 ms real sleep, about 15 s of wall
        // time. The final assert then reports a timeout as a failure.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
