/*
 * Drives AppManagerActivity under Robolectric. Packages are installed on the shadow package
 * manager, with per-uid code sizes served through AppSizeStatsShadow. The activity is set up and
 * waitUntil runs the main looper until every row of all three tabs shows its size. Tests then
 * reach the pager's pages through their fragment tags and check listing, ordering, handling of
 * package removal, the uninstall intent from the detail dialog, and surviving a failing package
 * query. setUp clears process state and the static size map, so no test sees another's packages or
 * sizes.
 */
package com.elnorix.dorvivik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.bean.AppInfo;
import com.elnorix.dorvivik.common.DateFormatter;
import com.elnorix.dorvivik.fragment.AppListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.elnorix.dorvivik.TestApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppSizeStatsShadow.class)
public class AppManagerActivityTest {

    /**
     * One day in milliseconds, used to space lastUpdateTime values apart.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long MB = 1024 * 1024;
    /**
     * Base lastUpdateTime in milliseconds; the tests only compare offsets from it.
     */
    private static final long T0 = 1_600_000_000_000L;

    private Context context;
    /**
     * Each install takes the next uid, so the keys in the size map never clash; the shadow answers
     * sizes by uid.
     */
    private int nextUid = 10100;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        context = RuntimeEnvironment.getApplication();
        // CODE_BYTES is static, so without this it would keep sizes from an earlier test.
        AppSizeStatsShadow.CODE_BYTES.clear();
    }

    @Test
    public void listsUserApps_dropsRemovedOne_andUninstallsFromDetailDialog() {
        install("com.example.alpha", "Alpha", T0, 2 * MB, 0);
        install("com.example.bravo", "Bravo", T0 + DAY, 3 * MB, 0);
        install("com.example.system", "System", T0, MB, ApplicationInfo.FLAG_SYSTEM);

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // Sizes load off the main thread; checking before they arrive would see spinners and a
        // size tab not yet re-sorted.
        waitUntil(() -> sizesShown(activity));

        // Child 0 of the tabs view is the strip holding one view per tab.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = context.getResources().getStringArray(R.array.applist);
        assertEquals(3, tabStrip.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabStrip.getChildAt(i)).getText().toString());
            // System apps and this app are left out.
            assertEquals(Arrays.asList("Alpha", "Bravo"), names(tab(activity, i)));
        }

        View alphaRow = tab(activity, 2).findViewHolderForAdapterPosition(0).itemView;
        // 2 × MB is shown as "2.0MB", with one decimal.
        assertEquals("2.0MB", text(alphaRow, R.id.app_size));
        assertEquals(DateFormatter.formatDate(T0), text(alphaRow, R.id.app_install));
        // The spinner is hidden once the size has arrived.
        assertEquals(View.GONE, alphaRow.findViewById(R.id.progress_size).getVisibility());

        // Alpha is updated: its removal broadcast says it is being replaced.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Bravo is really removed first, so the plain removal broadcast, which has no
        // EXTRA_REPLACING, should drop it from every tab.
        shadowOf(context.getPackageManager()).deletePackage("com.example.bravo");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.bravo")));
        // A condition that is always true runs a single 100 ms looper step, enough for the
        // broadcast receivers to run.
        waitUntil(() -> true);
        for (int i = 0; i < 3; i++) {
            // Alpha stays because its broadcast said it was being replaced.
            assertEquals(Arrays.asList("Alpha"), names(tab(activity, i)));
        }

        // Row 0 of the name-ordered tab is Alpha, the only app left.
        tab(activity, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The dialog most recently shown, here the detail dialog opened by the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Alpha", text(dialog.getWindow().getDecorView(), R.id.tv_app_detail_name));
        dialog.findViewById(R.id.btn_app_detail_uninstall).performClick();

        // The uninstall is handed to the system as ACTION_DELETE with a package: URI, not
        // performed by the app.
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), uninstall.getData());
        // The dialog dismisses itself after starting the uninstall.
        assertFalse(dialog.isShowing());
    }

    /** A binder failure while listing the packages does not crash the app. */
    @Test
    @Config(shadows = FailingPackageList.class)
    public void survivesAFailedPackageList() {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions that escape onto the main thread are collected instead of ending the run, and
        // the original handler is put back in finally.
        main.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // The list is asked for at once, on this thread; its result still comes through the looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            Robolectric.buildActivity(AppManagerActivity.class).setup();
            // Runs the posted result of the failed list so any crash from handling it happens
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            // Comparing with an empty list puts any collected throwables in the failure message.
            assertEquals(new ArrayList<>(), crashes);
        } finally {
            // A null handler restores RxJava's default IO scheduler for later tests.
            RxJavaPlugins.setIoSchedulerHandler(null);
            main.setUncaughtExceptionHandler(handler);
        }
    }

    /**
     * The class is named by string because ApplicationPackageManager is hidden. Extending
     * Robolectric's shadow keeps every other package-manager method working, so only the package
     * list fails.
     */
    @Implements(className = "android.app.ApplicationPackageManager")
    public static class FailingPackageList extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        public List<PackageInfo> getInstalledPackages(int flags) {
            throw new RuntimeException("Package manager has died");
        }
    }

    /**
     * Tab 0 by last update, tab 1 by size (re-sorted as the sizes arrive), tab 2 by name: each
     * oldest / smallest / first letter first, names compared without case or leading spaces;
     * a name ending in "s" shows whole.
     */
    @Test
    public void tabsOrderByUpdateSizeAndName() {
        install("com.example.b", "bravo", T0 + 3 * DAY, 30 * MB, 0);
        install("com.example.a", "Alpha", T0 + 4 * DAY, 10 * MB, 0);
        install("com.example.c", "  charlie", T0 + DAY, 40 * MB, 0);
        install("com.example.d", "Maps", T0 + 2 * DAY, 20 * MB, 0);

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        waitUntil(() -> sizesShown(activity));

        // Ordered by lastUpdateTime: charlie (T0 + DAY), Maps (+2), bravo (+3), Alpha (+4). The
        // label is shown without its leading spaces.
        assertEquals(Arrays.asList("charlie", "Maps", "bravo", "Alpha"), names(tab(activity, 0)));
        // Ordered by code bytes: Alpha 10 MB, Maps 20 MB, bravo 30 MB, charlie 40 MB, which
        // differs from both other orders, so a missed re-sort would show.
        assertEquals(Arrays.asList("Alpha", "Maps", "bravo", "charlie"), names(tab(activity, 1)));
        // Case is ignored, so "bravo" comes before "charlie" and "Maps" comes last.
        assertEquals(Arrays.asList("Alpha", "bravo", "charlie", "Maps"), names(tab(activity, 2)));
    }

    @Test
    public void sizeArrivingBeforeThePageIsShownIsKept() {
        AppInfo app = new AppInfo();
        app.setPackname("com.example.alpha");
        AppInfo sized = new AppInfo();
        sized.setPackname("com.example.alpha");
        sized.setPkgSize(2 * MB);
        // The fragment is never attached, so the size can only land in the AppInfo handed to
        // setData, not in a view.
        AppListFragment page = new AppListFragment();
        page.setData(1, Collections.singletonList(app));
        // The update carries a different AppInfo object with the same package name.
        page.updatePkgSize(sized);
        // The held object, not the one sent, must now have the size.
        assertEquals(2 * MB, app.getPkgSize());
    }

    /**
     * Sizes are not part of PackageInfo; they go into CODE_BYTES under the new uid, and the shadow
     * returns them as codeBytes.
     */
    private void install(String pkg, String label, long lastUpdate, long bytes, int flags) {
        int uid = nextUid++;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.lastUpdateTime = lastUpdate;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = uid;
        info.applicationInfo.dataDir = "/data/user/0/" + pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
        AppSizeStatsShadow.CODE_BYTES.put(uid, bytes);
    }

    private static RecyclerView tab(AppManagerActivity activity, int position) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerFragmentTask + ":" + position);
        // The page's root view is the RecyclerView itself.
        return (RecyclerView) page.getView();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for rows that are not laid out; the
            // callers wait with sizesShown first, which requires every row to be a child.
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.app_name));
        }
        return names;
    }

    /** Every row of every tab shows its size, its spinner gone. */
    private static boolean sizesShown(AppManagerActivity activity) {
        for (int i = 0; i < 3; i++) {
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pagerFragmentTask + ":" + i);
            // The pager creates its pages lazily, so a tag or view can still be missing early on.
            if (page == null || page.getView() == null) {
                return false;
            }
            RecyclerView list = (RecyclerView) page.getView();
            // Fewer children than items means rows are not laid out yet, and their spinners could
            // not be checked.
            if (list.getAdapter() == null || list.getChildCount() < list.getAdapter().getItemCount()) {
                return false;
            }
            for (int j = 0; j < list.getChildCount(); j++) {
                if (list.getChildAt(j).findViewById(R.id.progress_size).getVisibility() != View.GONE) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Runs the main looper until done, for at most ~15 s, while the IO threads work. */
    private static void waitUntil(BooleanSupplier done) {
        // Unlike TestApps.waitUntil, this idles before checking and always steps 100 ms, so the
        // looper clock moves at most 30 s.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}
