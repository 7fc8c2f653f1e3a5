package com.elnorix.dorvivik.probe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        System.out.println("ROOT " + root + " exists=" + root.exists() + " pkg=" + ctx.getPackageName());
        System.out.println("APPS " + ctx.getPackageManager().getInstalledApplications(0).size());
        File junk = new File(root, "b.apk");
        Files.write(junk.toPath(), new byte[]{1,2,3});
        System.out.println("JUNKINFO " + ctx.getPackageManager().getPackageArchiveInfo(junk.getPath(), 0));
        File res = new File("target/resources.ap_");
        PackageInfo pi = ctx.getPackageManager().getPackageArchiveInfo(res.getAbsolutePath(), 0);
        System.out.println("RESINFO " + (pi == null ? null : pi.packageName + " " + pi.versionName + " ai=" + pi.applicationInfo));
        long t0 = System.currentTimeMillis(); android.os.SystemClock.sleep(1000); System.out.println("CTM after sleep " + (System.currentTimeMillis()-t0));
    }
}
