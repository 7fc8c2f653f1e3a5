/*
 * Answers questions about installed packages: their application info, label and icon, this app's
 * own package name, and whether a package is on the whitelist. Every lookup goes through the
 * context held by ContextHolder, so init must have run before any call.
 */
package com.elnorix.dorvivik.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.elnorix.dorvivik.clearlib.util.AppInfoUtils;
import com.elnorix.dorvivik.util.PackageLists;

/**
 * Installed package lookups through the context in ContextHolder.
 */
public class PackageUtils {

    /**
     * Null when the package is not installed.
     */
    public static ApplicationInfo getApplicationInfo(String pkgName) {
        try {
            // Flags 0 asks for no extra metadata; a missing package raises NameNotFoundException,
            // which is turned into null.
            return ContextHolder.getContext().getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The package's label, or the package name when it is not installed.
     */
    public static String getAppName(String pkgName) {
        PackageManager pm = ContextHolder.getContext().getPackageManager();
        ApplicationInfo info = getApplicationInfo(pkgName);
        // Falling back to the package name means callers always get a printable string, even for a
        // package that is not installed.
        if (info == null) {
            return pkgName;
        }
        return String.valueOf(pm.getApplicationLabel(info));
    }

    /**
     * Null when the package is not installed.
     */
    public static Drawable getAppIcon(String pkgName) {
        return AppInfoUtils.getAppIcon(pkgName);
    }

    /**
     * This app's own package name.
     */
    public static String getPackageName() {
        return ContextHolder.getContext().getPackageName();
    }

    /**
     * True for packages on the whitelist, which are never stopped.
     */
    public static boolean isExcluded(String pkgName) {
        return PackageLists.getWhitelistPackages().contains(pkgName);
    }
}
