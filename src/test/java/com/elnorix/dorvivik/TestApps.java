package com.elnorix.dorvivik;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.dispatch.AppBoostManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only: installs packages, gives them usage stats and waits for work on background threads.
 */
public final class TestApps {

    public static final int MIN = 60 * 1000;

    private TestApps() {
    }

    /**
     * Drops the singletons that keep the context of an earlier test's application, and lets
     * frames run only when the test moves the clock (else endless animations move it on).
     */
    public static void setUp() {
        ReflectionHelpers.setStaticField(Prefs.class, "instance", null);
        ReflectionHelpers.setStaticField(AppBoostManager.class, "instance", null);
        ShadowChoreographer.setPaused(true);
    }

    /** Installs pkg labelled label, with an APK file of apkBytes bytes. */
    public static void install(String pkg, String label, int apkBytes, int uid, int flags)
            throws IOException {
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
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
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /** Records foregroundMs of use of pkg, ending at lastUsed. */
    public static void use(String pkg, long lastUsed, long foregroundMs) {
        UsageStatsManager manager = (UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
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
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                // One more step, so that the views it changed are laid out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}
