/*
 * Finds user apps that recently ran and stops the ones the user selects, reporting each app to an
 * AppCallback on the main thread. loadApps returns the cached list when setApps has filled it;
 * otherwise it takes last-hour usage stats above API 23, or the running process list below that,
 * and scanAndPublish turns entries into AppInfo2 items on a new thread, skipping this app, system
 * apps and uids below 1000. boost walks the cached list, kills and force-stops each selected
 * package, adds its size to a running total in Prefs and records the boost time, which sets the
 * usage cutoff on the next load.
 */
package com.elnorix.dorvivik.dispatch;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.dorvivik.app.MainApplication;
import com.elnorix.dorvivik.bean.AppInfo2;
import com.elnorix.dorvivik.clearlib.process.ProcessManager;
import com.elnorix.dorvivik.clearlib.process.models.AndroidProcess;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppBoostManager {

    private static final String TAG = "a";

    private static AppBoostManager instance;

    /**
     * Replaced by a new composite each time loadApps reaches a scan; scanAndPublish adds its
     * subscription here.
     */
    private CompositeDisposable disposables;
    private Context context = MainApplication.appContext;
    private PackageManager packageManager = context.getPackageManager();
    private SimpleArrayMap<String, String> labelCache = new ArrayMap<>();
    /**
     * Filled only through setApps and emptied by boost; while it is non-empty, loadApps returns it
     * without scanning.
     */
    private List<AppInfo2> cachedApps = new CopyOnWriteArrayList<>();
    /**
     * Usage entries whose last timestamp is earlier than this are dropped; 0 keeps every entry.
     */
    private long usageCutoffTime;
    /**
     * Distinct package names emitted in the current scan; they cap the scan at 15 and are cleared
     * when it ends.
     */
    private HashSet<String> countedPackages = new HashSet<>();

    private AppBoostManager() {
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static AppBoostManager getInstance() {
        if (instance == null) {
            synchronized (AppBoostManager.class) {
                if (instance == null) {
                    instance = new AppBoostManager();
                }
            }
        }

        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private AppInfo2 buildFromUsage(UsageStats stats, SimpleArrayMap<String, String> labelCache) {
        ApplicationInfo applicationInfo = AppUtils.getApplicationInfo(stats.getPackageName(), packageManager);
        if (shouldSkip(stats.getPackageName(), applicationInfo)) {
            return null;
        }

        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            //用户应用
            if (stats.getLastTimeStamp() < usageCutoffTime) {
                Logger.log(new Object[]{"pkg=" + stats.getPackageName()
                        + ",firstTimestamp=" + new Date(stats.getFirstTimeStamp())
                        + ",lastTimestamp=" + new Date(stats.getLastTimeStamp())
                        + ",lastTimeUsed=" + new Date(stats.getLastTimeUsed())
                        + ",exclude"});
                return null;
            }
            Logger.log(new Object[]{"pkg=" + stats.getPackageName()
                    + ",firstTimestamp=" + new Date(stats.getFirstTimeStamp())
                    + ",lastTimestamp=" + new Date(stats.getLastTimeStamp())
                    + ",lastTimeUsed=" + new Date(stats.getLastTimeUsed())});

            return buildFromAppInfo(applicationInfo);
        }

        return null;
    }

    /**
     * Size is the APK file length. Above 200 MiB it is halved, so a 300 MiB file reports 150 MiB.
     * The float step rounds large lengths: near 2^28 bytes it keeps only multiples of 32.
     */
    private AppInfo2 buildFromAppInfo(ApplicationInfo info) {
        AppInfo2 appInfo = new AppInfo2();
        appInfo.setLabel(info.loadLabel(packageManager).toString());
        appInfo.setIcon(info.loadIcon(packageManager));
        appInfo.setPackageName(info.packageName);
        String sourceDir = info.publicSourceDir;
        File file = new File(sourceDir);
        double len = file.length() * 1.0;
        float size = (float) len;

        // 200 * 1024 * 1024 is 209,715,200, which fits in an int; the comparison itself runs in
        // float.
        if (size > 200 * 1024 * 1024) {
            // Halve the reported size of APKs larger than 200 MB
            size = size / 2.0f;
        }

        appInfo.setSize((long) size);
        return appInfo;
    }

    /**
     * Same filtering as buildFromUsage without the time check, for process names already cut down
     * to the package.
     */
    private AppInfo2 buildFromPackage(String packageName, SimpleArrayMap<String, String> labelCache) {
        ApplicationInfo applicationInfo = AppUtils.getApplicationInfo(packageName, packageManager);
        if (shouldSkip(packageName, applicationInfo)) {
            return null;
        }

        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return buildFromAppInfo(applicationInfo);
        }

        return null;
    }

    /**
     * Uses the same key as JunkCleaner, so app boosts and junk cleans add into one running total.
     */
    private void saveTotalCleanSize(long totalCleanSize) {
        Prefs.getInstance().putLong("com.elnorix.dorvivik.key_total_clean_size", totalCleanSize);
    }

    /**
     * T must be UsageStats when useUsageStats is set on API 21+, otherwise AndroidProcess, or the
     * cast fails. At most 15 distinct packages are published. The limit is checked after the next
     * candidate is built, so that candidate is dropped. Every emitted app is followed by a 500 ms
     * pause, so 15 apps take at least 7.5 s.
     */
    private <T> void scanAndPublish(List<T> runningApps, AppCallback appListener, boolean useUsageStats) {
        Observable observable = Observable.create(new ObservableOnSubscribe<AppInfo2>() {
            @Override
            public void subscribe(ObservableEmitter<AppInfo2> emitter) {
                AppInfo2 appInfo = null;

                for (T t : runningApps) {
                    // The flag and the API level pick the cast for each element, so the list type
                    // must match the flag.
                    if (useUsageStats && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        UsageStats usageStats = (UsageStats) t;
                        appInfo = buildFromUsage(usageStats, labelCache);
                    } else {
                        AndroidProcess process = (AndroidProcess) t;
                        String pkg = process.name;
                        // A process named like "pkg:remote" maps to "pkg". A package seen in two
                        // processes is emitted each time but counts once toward the limit, since
                        // countedPackages is a set.
                        String[] pkgArray = pkg.split(":");
                        pkg = pkgArray[0];
                        appInfo = buildFromPackage(pkg, labelCache);
                    }
                    if (countedPackages.size() >= 15) {
                        Logger.log(TAG, new Object[]{"reach limit"});
                        emitter.onComplete();
                        return;
                    }

                    if (appInfo != null) {
                        countedPackages.add(appInfo.getPackageName());
                        Logger.log(TAG, new Object[]{"count=" + countedPackages});
                        emitter.onNext(appInfo);
                        SystemClock.sleep(500);
                    }
                }

                emitter.onComplete();
            }
        });

        Observer observer = new Observer() {
            public void handleApp(AppInfo2 appInfo) {
                appListener.onAppLoaded(appInfo);
            }

            @Override
            public void onComplete() {
                // Clearing here starts each scan's count from zero. onError routes here too, so
                // the callback gets the closing onAppsLoaded(null) either way.
                countedPackages.clear();
                Logger.log(TAG, new Object[]{"reset count"});
                // Carries null rather than a list; the apps themselves arrived one by one through
                // onAppLoaded.
                appListener.onAppsLoaded(null);
            }

            @Override
            public void onError(Throwable e) {
                onComplete();
            }

            @Override
            public void onNext(Object value) {
                handleApp((AppInfo2) value);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        };

        // Work runs on a new thread and callbacks on the main thread; onTerminateDetach drops the
        // link to the observer once the stream ends.
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(observer);
    }

    private boolean shouldSkip(String packageName, ApplicationInfo info) {
        // Null info is caught before its fields are read; the app's own package and uids below
        // 1000 are also dropped.
        return info == null || packageName.equals(context.getPackageName()) || info.uid < 1000;
    }

    /**
     * A non-empty cache answers at once with the list itself. Otherwise an exception thrown while
     * setting up the scan, e.g. from the usage service, is printed and no callback follows.
     */
    public void loadApps(AppCallback callback) {
        if (cachedApps.size() > 0) {
            callback.onAppsLoaded(cachedApps);
            return;
        }

        try {
            disposables = new CompositeDisposable();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                // Over an hour since the last boost, or no boost stored, gives cutoff 0. Otherwise
                // now minus the gap is about the last boost time: a boost 10 minutes ago drops
                // apps not seen since then.
                if (isBoostDue()) {
                    usageCutoffTime = 0;
                } else {
                    usageCutoffTime = time - getTimeSinceBoost();
                }
                // Usage window is the last hour.
                List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 1000 * 60 * 60, time);

                scanAndPublish(usageStatsList, callback, true);
            } else {
                scanAndPublish(ProcessManager.getRunningProcesses(), callback, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cache that loadApps returns and whose selected flags boost reads.
     */
    public void setApps(List<AppInfo2> apps) {
        cachedApps.clear();
        cachedApps.addAll(apps);
    }

    private long getTotalCleanSize() {
        // Defaults to 1 when nothing is stored, so the first save is 1 plus the size cleaned.
        return Prefs.getInstance().getLong("com.elnorix.dorvivik.key_total_clean_size", 1);
    }

    private long getKillInterval() {
        // Pause in milliseconds after stopping each selected app in boost.
        return 800;
    }

    private boolean isBoostDue() {
        // Due after one hour. With no stored boost time the default 0 gives a very large
        // value, so the boost counts as due.
        return getTimeSinceBoost() > 1000 * 60 * 60;
    }

    private long getTimeSinceBoost() {
        long lastAppBoostTimestamp = Prefs.getInstance().getLong("last_boost_time", 0);
        // abs keeps the gap positive even if the stored time is later than now.
        return Math.abs(System.currentTimeMillis() - lastAppBoostTimestamp);
    }

    /**
     * On a new thread, each selected cached app is emitted, stopped and followed by an 800 ms
     * pause, so 3 selected apps take at least 2.4 s plus the closing 300 ms. Errors reach an empty
     * onError, so no completion callback follows them.
     */
    public void boost(AppCallback callback) {
        long interval = getKillInterval();
        Observable observable = Observable.create(new ObservableOnSubscribe<AppInfo2>() {
            @Override
            public void subscribe(ObservableEmitter<AppInfo2> emitter) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                long totalCleanSize = getTotalCleanSize();
                for (AppInfo2 appInfo : cachedApps) {
                    if (appInfo.isSelected()) {
                        totalCleanSize += appInfo.getSize();
                        emitter.onNext(appInfo);

                        try {
                            if (activityManager != null) {
                                // A failure here is swallowed so the loop goes on to the next app.
                                activityManager.killBackgroundProcesses(appInfo.getPackageName());
                            }
                        } catch (Exception e) {
                        }

                        if (activityManager != null) {
                            try {
                                // forceStopPackage is a hidden method looked up by reflection;
                                // when lookup or the call fails, the error is printed and the loop
                                // continues.
                                Method method = activityManager.getClass().getMethod("forceStopPackage", String.class);
                                method.setAccessible(true);
                                method.invoke(activityManager, appInfo.getPackageName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        SystemClock.sleep(interval);
                    }
                }

                // Emptying the cache makes the next loadApps scan again.
                cachedApps.clear();

                saveTotalCleanSize(totalCleanSize);
                // Read by getTimeSinceBoost, which sets the usage cutoff for the next load.
                Prefs.getInstance().putLong("last_boost_time", System.currentTimeMillis());
                SystemClock.sleep(300);
                emitter.onComplete();
            }
        });

        Observer observer = new Observer() {

            public void handleApp(AppInfo2 appInfo) {
                if (callback != null) {
                    callback.onAppLoaded(appInfo);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onAppsLoaded(null);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object value) {
                handleApp((AppInfo2) value);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(observer);
    }

    /**
     * onAppLoaded gets apps one by one from a scan or boost; onAppsLoaded gets the cached list
     * from loadApps, or null when a scan or boost ends.
     */
    public interface AppCallback {
        void onAppLoaded(AppInfo2 appInfo);

        void onAppsLoaded(List<AppInfo2> appInfoList);
    }
}
