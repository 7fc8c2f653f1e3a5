/*
 * Package-manager helpers. They look up an installed app's icon, label or installed state, read
 * package info from an archive file, load a label and icon straight from an APK file, and stop an
 * app. Most methods catch failures and return null, "" or false instead of throwing.
 */
package com.elnorix.dorvivik.clearlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elnorix.dorvivik.clearlib.ClearLib;
import com.elnorix.dorvivik.clearlib.LibLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppInfoUtils {

  public static Drawable getAppIcon(String pkg) {

    // A null or empty name returns null without a package-manager lookup. An unknown package
    // throws inside, and that also ends in null.
    if (TextUtils.isEmpty(pkg))
      return null;

    try {
      return ClearLib.context.getPackageManager().getApplicationIcon(pkg);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Resolves appInfo's labelRes and icon ids against the APK file itself rather than an installed
   * copy, so those ids must belong to that archive.
   */
  public static AppSnippet getAppSnippet(Context context, ApplicationInfo appInfo, File file) {

    String apkPath = file.getAbsolutePath();

    CharSequence label = null;
    Drawable icon = null;

    Resources res = context.getResources();

    AssetManager assetManager = null;
    try {
      // The AssetManager is built and pointed at the APK through reflection, because addAssetPath
      // is not part of the public API. Failures here are only printed.
      assetManager = AssetManager.class.newInstance();
      Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
      method.invoke(assetManager, apkPath);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    Resources resOfApk = new Resources(assetManager, res.getDisplayMetrics(), res.getConfiguration());

    // A resource id of 0 means none, so no lookup is made.
    if (appInfo.labelRes != 0) {
      try {
        label = resOfApk.getText(appInfo.labelRes);
      } catch (Resources.NotFoundException e) {
        // No label for the app
      }
    }

    if (label == null) {
      // Fallback order is resource label, then nonLocalizedLabel, then the package name. An app
      // with labelRes 0 and no nonLocalizedLabel is labelled by its package name.
      label = (appInfo.nonLocalizedLabel != null) ? appInfo.nonLocalizedLabel : appInfo.packageName;
    }

    if (appInfo.icon != 0) {
      try {
        icon = resOfApk.getDrawable(appInfo.icon);
      } catch (Resources.NotFoundException e) {
        // No icon for the app
      }
    }

    if (icon == null) {
      // When the archive has no usable icon, the system's default activity icon is used, so the
      // snippet's icon is never null here.
      icon = context.getPackageManager().getDefaultActivityIcon();
    }

    // Label and icon are loaded by now, so the archive's asset manager is released.
    if (assetManager != null) {
      assetManager.close();
    }
    return new AppSnippet(label, icon);


  }


  /**
   * Returns "" for an empty name but null when the lookup throws, so callers can tell bad input
   * from a missing package.
   */
  public static String getAppLabel(String pkg) {

    if (TextUtils.isEmpty(pkg))
      return "";

    PackageManager packageManager = ClearLib.context.getPackageManager();
    ApplicationInfo applicationInfo = null;

    String label = "";
    try {
      applicationInfo =
          packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
      label = packageManager.getApplicationLabel(applicationInfo).toString();
    } catch (Exception e) {
      e.printStackTrace();
      LibLog.log("Exception=" + e.toString());
      return null;
    }

    return label;
  }

  public static boolean isPackageInstalled(String pkgName) {
    try {
      // A missing package throws NameNotFoundException, which is reported as false.
      PackageInfo info = ClearLib.context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
      return info != null;
    } catch (Exception ex) {
      return false;
    }
  }

  public static PackageInfo getArchiveInfo(String packagePath) {

    // getPackageArchiveInfo returns null when the file can't be parsed as a package.
    return ClearLib.context.getPackageManager()
        .getPackageArchiveInfo(packagePath, PackageManager.GET_SERVICES
            | PackageManager.GET_ACTIVITIES);
  }


  /**
   * 强制停止一个APP
   *
   * @param pkgName
   */
  public static void forceStopApp(String pkgName) {
    try {
      ActivityManager activityManager = (ActivityManager) ClearLib.context.getSystemService(Context.ACTIVITY_SERVICE);
      // Background processes are killed first, then forceStopPackage is called through reflection.
      // If any step throws, including for a missing permission, the rest is skipped and nothing is
      // reported.
      activityManager.killBackgroundProcesses(pkgName);
      Method method = activityManager.getClass().getMethod("forceStopPackage", String.class);
      method.setAccessible(true);
      method.invoke(activityManager, pkgName);
    } catch (Exception ex) {

    }
  }


  /**
   * Label and icon are public mutable fields with no validation.
   */
  public static class AppSnippet {

    public CharSequence label;
    public Drawable icon;

    public AppSnippet(CharSequence label, Drawable icon) {
      this.label = label;
      this.icon = icon;
    }

    @Override
    public String toString() {
      return "AppSnippet{" +
          "label=" + label +
          ", icon=" + icon +
          '}';
    }
  }

}
