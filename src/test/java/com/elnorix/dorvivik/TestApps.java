/*
 * Static helpers that the activity tests use to put the Robolectric environment into a known state
 * and then drive it. resetProcessState belongs in each test's setup; install and use then seed the
 * shadow package manager and usage stats that the screens read. waitUntil advances the main looper
 * while background work finishes, and text and assertStarted inspect what came out. Every helper
 * acts on RuntimeEnvironment's current application, so they only work inside a running Robolectric
 * test.
 */
package com.elnorix.dorvivik;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.dispatch.AppBoostManager;
import com.elnorix.dorvivik.dispatch.JunkCleaner;
import com.elnorix.dorvivik.dispatch.ScheduleManager;
import com.elnorix.dorvivik.service.NotifyManagerService;
import com.elnorix.dorvivik.util.NotificationHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only helpers shared by the tests: resets the process, installs packages, gives them usage
 * stats, waits for work on background threads, reads texts and checks started screens.
 */
public final class TestApps {

    /**
     * One minute in milliseconds; tests scale usage spans and timestamps by it.
     */
    public static final int MIN = 60 * 1000;

    private TestApps() {
    }

    /**
     * Each test gets a new Application while static fields live on: drops the singletons and
     * static state an earlier test's application left, as a new process would.
     */
    public static void resetProcessState() {
        // Each cleared instance is rebuilt on the next getInstance against the new application;
        // without this, a test would read the prefs and managers bound to an earlier test's
        // context.
        ReflectionHelpers.setStaticField(Prefs.class, "instance", null);
        ReflectionHelpers.setStaticField(AppBoostManager.class, "instance", null);
        ReflectionHelpers.setStaticField(JunkCleaner.class, "instance", null);
        ReflectionHelpers.setStaticField(ScheduleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
        // Without this, a listener connection made in an earlier test would still be seen here.
        ReflectionHelpers.setStaticField(NotifyManagerService.class, "listenerConnected", false);
        // The notifications collection is static, so it is emptied in place rather than replaced.
        NotifyManagerService.notifications.clear();
    }

    /** Installs pkg labelled label, with an APK file of apkBytes bytes. */
    public static void install(String pkg, String label, int apkBytes, int uid, int flags)
            throws IOException {
        // A real file on disk, so code that sizes apps from sourceDir sees apkBytes. deleteOnExit
        // removes it when the JVM exits, not when the test ends.
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        // Zero-filled; only the length matters. BoostActivityTest installs 300000 and 500000 bytes
        // and expects 800000 to be shown.
        Files.write(apk.toPath(), new byte[apkBytes]);
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = label;
        info.uid = uid;
        info.flags = flags;
        info.sourceDir = apk.getPath();
        info.publicSourceDir = apk.getPath();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        // Installed on the shadow of the current application's package manager, so packages vanish
        // with the next test's new application.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /** Records foregroundMs of use of pkg, ending at lastUsed. */
    public static void use(String pkg, long lastUsed, long foregroundMs) {
        UsageStatsManager manager = (UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        // The first timestamp is set to lastUsed minus foregroundMs so the recorded span equals
        // the foreground time: use(pkg, now - 10 MIN, 40 MIN) covers from 50 minutes ago to 10
        // minutes ago.
        shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName(pkg)
                .setFirstTimeStamp(lastUsed - foregroundMs)
                .setLastTimeStamp(lastUsed)
                .setLastTimeUsed(lastUsed)
                .setTotalTimeInForeground(foregroundMs)
                .build());
    }

    /** Runs the main looper, moving its clock on by stepMs a turn, until done (at most ~15 s). */
    public static void waitUntil(long stepMs, BooleanSupplier done) {
        // Up to 300 turns of 50 ms real sleep each give about 15 s of wall time, while the looper
        // clock moves up to 300 × stepMs, which is 75 s for stepMs 250.
        for (int i = 0; i < 300; i++) {
            // Checked before idling, so a condition that is already true costs only the single
            // extra step below.
            if (done.getAsBoolean()) {
                // One more step, so that the views it changed are laid out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
                return;
            }
            // idleFor runs the due main-looper tasks and moves the fake clock on; the real sleep
            // after it gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Throws AssertionError once all turns pass without the condition.
        fail("condition not reached");
    }

    /** The text of TextView id below root. */
    public static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view with that id is below root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the last screen started from {@code from} is {@code target}, declared in the
     * manifest, with the given "source" extra (skipped when null); returns its intent.
     */
    public static Intent assertStarted(Activity from, Class<? extends Activity> target, String source) {
        // Null when no start was recorded, which the next assertion reports with the expected
        // screen's name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + target.getSimpleName(), intent);
        // Only the component's class name is compared, not its package.
        assertEquals(target.getName(), intent.getComponent().getClassName());
        // resolveActivity returns null for an activity the package manager does not know from the
        // manifest, which catches a screen that is started but never declared.
        assertNotNull(target.getSimpleName() + " not in the manifest",
                from.getPackageManager().resolveActivity(intent, 0));
        if (source != null) {
            assertEquals(source, intent.getStringExtra("source"));
        }
        return intent;
    }
}
