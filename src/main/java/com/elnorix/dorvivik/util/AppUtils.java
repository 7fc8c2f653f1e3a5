/*
 * Package-manager helpers for this app and for other packages: install age in whole days, version
 * code, application info, icon lookup with fallbacks, and opening a store listing. Lookup failures
 * are absorbed and turned into default values (0, 1, null or the default icon) instead of being
 * thrown.
 */
package com.elnorix.dorvivik.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class AppUtils {
    public static int getDaysSinceInstall(Context context) {
        long date = getInstallTime(context);
        return getDaysSince(context, date);
    }

    /**
     * Returns whole days elapsed since date, never below 1. A date now or in the future gives 1,
     * and a date 10 hours ago gives 0 days, which is raised to 1.
     */
    public static int getDaysSince(Context context, long date) {
        try {
            if (System.currentTimeMillis() - date <= 0) {
                return 1;
            }
            // Integer division truncates, so 50 hours count as 2 days.
            int nDay = (int) ((System.currentTimeMillis() - date) / (24 * 3600000));
            if (nDay < 1) {
                nDay = 1;
            }
            return nDay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Returns 0 when the package is not installed or cannot be read.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static ApplicationInfo getApplicationInfo(final String packageName,
                                                     final PackageManager packageManager) {
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data.
            // Any Throwable yields null, so callers must null-check.
            return packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);
        } catch (final Throwable t) {
            return null;
        }
    }

    /**
     * Gives milliseconds since the epoch of first install, and stays 0 if the package lookup
     * fails.
     */
    public static long getInstallTime(Context mContext) {
        long date = 0;
        try {
            PackageManager packageManager = mContext.getApplicationContext()
                    .getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            date = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Every failure falls back to the platform's default activity icon. An OutOfMemoryError first
     * requests a garbage collection.
     */
    public static Drawable getAppIcon(String pkgName, PackageManager pm) {
        Drawable icon = null;
        try {
            icon = pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = pm.getDefaultActivityIcon();
        } catch (OutOfMemoryError error) {
            System.gc();
            icon = pm.getDefaultActivityIcon();
        } catch (Throwable e) {
            icon = pm.getDefaultActivityIcon();
        }
        return icon;
    }

    public static void openMarketPage(Context context, String packageName) {
        try {
            // setPackage pins the view intent to the store app. If that app is missing,
            // startActivity throws and the error is only printed. NEW_TASK lets a non-Activity
            // context start it.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage("com.android.vending");
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the listing for this app's own package.
     */
    public static void rateApp(Context context) {
        openMarketPage(context, context.getPackageName());
    }
}
