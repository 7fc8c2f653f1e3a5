package com.elnorix.dorvivik.scratch;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.activity.BatterySaverActivity;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.activity.CpuCoolerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchBoostSmokeTest {

    private static <T extends AppCompatActivity> List<String> run(ActivityController<T> c, long ms) throws Exception {
        List<String> seen = new ArrayList<>();
        c.create();
        c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentViewCreated(FragmentManager fm, Fragment f, android.view.View v, android.os.Bundle b) {
                seen.add(f.getClass().getSimpleName() + "@" + SystemClock.uptimeMillis());
                if (f.getClass().getSimpleName().equals("AdCompleteFragment")) seen.add("hint=" + ((TextView) v.findViewById(R.id.tvHint)).getText());
            }
        }, false);
        c.start().postCreate(null).resume().visible();
        for (int i = 0; i < ms / 250; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return seen;
    }

    @Test
    public void cpu() throws Exception {
        System.out.println("CPU " + run(Robolectric.buildActivity(CpuCoolerActivity.class), 12000));
    }

    @Test
    public void battery() throws Exception {
        ActivityController<BatterySaverActivity> c = Robolectric.buildActivity(BatterySaverActivity.class);
        System.out.println("BAT " + run(c, 15000) + " bar=" + c.get().getSupportActionBar().getTitle());
    }

    @Test
    public void boostApps() throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        java.io.File apk = java.io.File.createTempFile("app", ".apk");
        java.nio.file.Files.write(apk.toPath(), new byte[123456]);
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.example.game";
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = "com.example.game";
        pi.applicationInfo.uid = 10077;
        pi.applicationInfo.publicSourceDir = apk.getPath();
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.name = "Game";
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        long now = System.currentTimeMillis();
        shadowOf((android.app.usage.UsageStatsManager) ctx.getSystemService(android.content.Context.USAGE_STATS_SERVICE))
            .addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_BEST, org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.game").setFirstTimeStamp(now - 600000).setLastTimeStamp(now - 1000)
                .setLastTimeUsed(now - 1000).setTotalTimeInForeground(60000).build());
        Intent intent = new Intent().putExtra("progress", 63);
        ActivityController<BoostActivity> c = Robolectric.buildActivity(BoostActivity.class, intent);
        List<String> seen = new ArrayList<>();
        c.create();
        c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentViewCreated(FragmentManager fm, Fragment f, android.view.View v, android.os.Bundle b) {
                seen.add(f.getClass().getSimpleName() + "@" + SystemClock.uptimeMillis());
                if (f.getClass().getSimpleName().equals("AdCompleteFragment")) seen.add("hint=" + ((TextView) v.findViewById(R.id.tvHint)).getText());
            }
        }, false);
        c.start().postCreate(null).resume().visible();
        for (int i = 0; i < 20; i++) { Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); }
        android.view.View root = c.get().findViewById(R.id.fl_container);
        seen.add("size=" + ((TextView) root.findViewById(R.id.tvBoostSize)).getText() + " count=" + ((TextView) root.findViewById(R.id.tvAppCount)).getText()
            + " used=" + ((TextView) root.findViewById(R.id.tvUsed)).getText());
        root.findViewById(R.id.btnBoost).performClick();
        for (int i = 0; i < 30; i++) { Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); }
        System.out.println("BOOSTAPPS " + seen);
    }

    @Test
    public void boost() throws Exception {
        Intent intent = new Intent().putExtra("progress", 63);
        System.out.println("BOOST " + run(Robolectric.buildActivity(BoostActivity.class, intent), 5000));
    }
}
