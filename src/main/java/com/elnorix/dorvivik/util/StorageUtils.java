/*
 * Looks up a package's uid and, on Android O and later, its storage use on a given volume. That
 * use is reported as app, cache and data bytes summed.
 */
package com.elnorix.dorvivik.util;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
    public static int getAppUid(Context context, String pkgName) {
        final PackageManager pm = context.getPackageManager();
        // Stays -1 when the package is not installed or the lookup fails.
        int uid = -1;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            uid = appInfo.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static long getAppStorageSize(final Context context, File uuidFile, String pkgName) {
        long result = 0;
        try {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context
                    .getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            // Stats are taken for the package's uid on the volume that holds uuidFile. Only
            // IOException is caught, leaving the result at 0; other exceptions such as
            // SecurityException reach the caller.
            StorageStats stats = storageStatsManager.queryStatsForUid(
                    storageManager.getUuidForPath(uuidFile), StorageUtils.getAppUid(context, pkgName));
            result = stats.getAppBytes() + stats.getCacheBytes() + stats.getDataBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
