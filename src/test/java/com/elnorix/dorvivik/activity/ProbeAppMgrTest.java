package com.elnorix.dorvivik.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.dorvivik.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeAppMgrTest {
  @Test public void probe() throws Exception {
    android.content.Context ctx = RuntimeEnvironment.getApplication();
    for (String p : new String[]{"com.example.b", "com.example.a"}) {
      PackageInfo pi = new PackageInfo();
      pi.packageName = p;
      pi.applicationInfo = new ApplicationInfo();
      pi.applicationInfo.packageName = p;
      pi.applicationInfo.nonLocalizedLabel = p.endsWith("a") ? "Alpha" : "Beta";
      pi.lastUpdateTime = p.endsWith("a") ? 2000 : 1000;
      shadowOf(ctx.getPackageManager()).installPackage(pi);
    }
    for (PackageInfo pi : ctx.getPackageManager().getInstalledPackages(0)) System.out.println("PKG " + pi.packageName + " flags=" + pi.applicationInfo.flags);
    ActivityController<AppManagerActivity> c = Robolectric.buildActivity(AppManagerActivity.class).setup();
    for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    ViewPager pager = c.get().findViewById(R.id.pagerFragmentTask);
    System.out.println("pager children " + pager.getChildCount());
    for (int i = 0; i < pager.getChildCount(); i++) {
      RecyclerView rv = (RecyclerView) pager.getChildAt(i);
      System.out.println("rv " + i + " count=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount());
      for (int j = 0; j < rv.getChildCount(); j++) {
        View v = rv.getChildAt(j);
        System.out.println("  " + ((TextView) v.findViewById(R.id.app_name)).getText() + " " + ((TextView) v.findViewById(R.id.app_size)).getText() + " " + ((TextView) v.findViewById(R.id.app_install)).getText() + " pb=" + v.findViewById(R.id.progress_size).getVisibility());
      }
    }
  }
}
