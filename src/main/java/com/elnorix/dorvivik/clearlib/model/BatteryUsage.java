/*
 * Holds one package's usage cost for a battery-usage list. Cost builds up through setCostTime and
 * addCostTime, process ids are collected with addPid, and calculatePercent turns the summed cost
 * into a share of a total that the caller supplies.
 */
package com.elnorix.dorvivik.clearlib.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class BatteryUsage {

  private String pkgName; /* 包名 */
  private String appName; /* 应用名 */
  private Drawable icon; /* 应用图标 */
  /**
   * A fraction from 0 to 1 rather than a percentage, set only by calculatePercent.
   */
  private float percent; /* 占比 */
  /**
   * Created on the first addPid call, so it stays null, and toString prints "null", when no pid
   * was ever added.
   */
  private List<Integer> pidList; /* pid */
  /**
   * The unit is whatever the caller feeds in: foreground milliseconds or summed process CPU time
   * in AppUsageRanker.
   */
  private long costTime; /* 时间 */

  private boolean checked = false;

  public String getAppName() {
    return appName;
  }

  public void addPid(int pid) {

    if (pidList == null) {
      pidList = new ArrayList<>();
    }

    pidList.add(pid);
  }

  public void setCostTime(long costTime) {
    this.costTime = costTime;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public Drawable getIcon() {
    return icon;
  }

  public void addCostTime(long time) {
    this.costTime += time;
  }

  public void setPkgName(String packageName) {
    this.pkgName = packageName;
  }

  public String getPkgName() {
    return pkgName;
  }

  public void calculatePercent(long total) {
    // Float division, so a cost of 300 against a total of 1200 gives 0.25. A total of zero gives
    // NaN or Infinity instead of throwing.
    this.percent = costTime * 1f / total;
  }

  public long getCostTime() {
    return costTime;
  }

  public boolean isChecked() {
    return checked;
  }

  @Override
  public String toString() {
    return "BatteryUsage{" +
        "pkgName='" + pkgName + '\'' +
        ", appName='" + appName + '\'' +
        ", icon=" + icon +
        ", percent=" + percent +
        ", pidList=" + pidList +
        ", costTime=" + costTime +
        '}';
  }
}
