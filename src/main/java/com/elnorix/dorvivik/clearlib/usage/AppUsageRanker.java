/*
 * Ranks apps by usage cost to build a battery-usage list. Above API level M it sums foreground
 * time per package from UsageStatsManager. Otherwise it sums CPU times of the running processes,
 * grouped by the process name before any ':', and records their pids. Packages are then ordered by
 * cost and system, own or excluded ones are skipped. The top 15 get a percent of the grand total,
 * an icon and a name. The total also counts the skipped packages, so the listed percents can add
 * up to less than 1.
 */
package com.elnorix.dorvivik.clearlib.usage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;

import com.elnorix.dorvivik.clearlib.model.BatteryUsage;
import com.elnorix.dorvivik.clearlib.process.ProcessManager;
import com.elnorix.dorvivik.clearlib.process.models.AndroidProcess;
import com.elnorix.dorvivik.clearlib.process.models.Stat;
import com.elnorix.dorvivik.clearlib.util.AppContextProvider;
import com.elnorix.dorvivik.common.ContextHolder;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.PackageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUsageRanker {

  private static double ratio;

  /**
   * startTime is in epoch milliseconds, used up to now on the usage-stats path. The
   * process path ignores it and uses cumulative CPU time. Returns at most 15 entries, highest cost
   * first, each marked checked.
   */
  public static List<BatteryUsage> getBatteryUsage(long startTime) {

    Map<String, BatteryUsage> usageMap = new HashMap<>();

    long total = 0;
    // Strictly greater than M, so Marshmallow itself takes the process-based branch.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      UsageStatsManager usageStatsManager =
          (UsageStatsManager) AppContextProvider.getContext()
              .getSystemService(Context.USAGE_STATS_SERVICE);

      // INTERVAL_BEST lets the system choose the buckets, so one package can appear in several
      // UsageStats, which is why entries are merged by name below. Without usage access the list
      // comes back empty, and so does the result.
      List<UsageStats> statsList = usageStatsManager.queryUsageStats(
          UsageStatsManager.INTERVAL_BEST,
          startTime,
          System.currentTimeMillis());

      for (int i = 0; i < statsList.size(); i++) {
        UsageStats stat = statsList.get(i);
        long costTime = stat.getTotalTimeInForeground();
        String pkgName = stat.getPackageName();

        // Added before any filtering. For example, app A with 600 and a system package with 400
        // make a total of 1000, and A is later given 0.6.
        total += costTime;
        if (usageMap.containsKey(pkgName)) {
          usageMap.get(pkgName).addCostTime(costTime);
        } else {
          BatteryUsage usage = new BatteryUsage();
          usage.setCostTime(costTime);
          usage.setPkgName(pkgName);

          usageMap.put(pkgName, usage);
        }
      }

    } else {
      for (AndroidProcess process : ProcessManager.getRunningProcesses()) {
        try {
          Stat stat = process.stat();
          long costTime = stat.utime() + stat.stime() + stat.cutime() + stat.cstime();
          // "com.app:remote" and "com.app" both become "com.app", so a package's processes add
          // into one entry.
          String pkgName = process.name.split(":")[0];

          total += costTime;
          if (usageMap.containsKey(pkgName)) {
            BatteryUsage usage = usageMap.get(pkgName);
            usage.addCostTime(costTime);
            usage.addPid(process.pid);
          } else {
            BatteryUsage usage = new BatteryUsage();
            usage.setCostTime(costTime);
            usage.setPkgName(pkgName);
            usage.addPid(process.pid);

            usageMap.put(pkgName, usage);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    List<BatteryUsage> usageList = new ArrayList<>();
    List<String> pkgNames = new ArrayList<>(usageMap.keySet());
    Collections.sort(pkgNames, new Comparator<String>() {
      @Override
      public int compare(String p1, String p2) {
        // Arguments are reversed, so packages are ordered from highest cost down.
        return Long.compare(usageMap.get(p2).getCostTime(), usageMap.get(p1).getCostTime());
      }
    });
    for (String pkgName : pkgNames) {

      ApplicationInfo info = PackageUtils.getApplicationInfo(pkgName);
      if (isSystemApp(pkgName, info))
        continue;

      if (PackageUtils.isExcluded(pkgName))
        continue;

      // Packages are taken from the highest cost down, up to 15.
      if (usageList.size() < 15) {
        BatteryUsage usage = usageMap.get(pkgName);
        // Uses the total gathered over all packages, including those skipped above.
        usage.calculatePercent(total);
        usage.setIcon(PackageUtils.getAppIcon(pkgName));
        usage.setAppName(PackageUtils.getAppName(pkgName));
        usage.setChecked(true);
        usageList.add(usage);

        Logger.log(usage.toString());
      }

    }

    // Only the map is emptied; the chosen BatteryUsage objects stay referenced by the list.
    usageMap.clear();

    Collections.sort(usageList, new Comparator<BatteryUsage>() {
      @Override
      public int compare(BatteryUsage u1, BatteryUsage u2) {

        //根据应用用量大小进行倒序排序
        if (u1.getCostTime() < u2.getCostTime()) {
          return 1;
        } else if (u1.getCostTime() > u2.getCostTime()) {
          return -1;
        } else {
          return 0;
        }

      }
    });


    return usageList;
  }


  /**
   * True when no ApplicationInfo was found, when the package is this app, or when the uid is a
   * system one, below the first application uid 10000.
   */
  private static boolean isSystemApp(String pkgName, ApplicationInfo appInfo) {
    // The null check comes first, so appInfo.uid is never read when no ApplicationInfo was found.
    return null == appInfo || pkgName.equals(ContextHolder.getContext().getPackageName()) || appInfo.uid < Process.FIRST_APPLICATION_UID;
  }

}
