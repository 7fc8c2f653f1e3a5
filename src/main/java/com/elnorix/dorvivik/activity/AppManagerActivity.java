/*
 * Lists the device's non-system apps, other than this one, in three tabs and fills in each app's
 * storage size as it becomes known. onCreate registers a package-removal receiver, binds the views
 * and starts an io-thread scan. The scan's result becomes the shared apps list, the tabs are built
 * over it, and a second stream measures sizes. Sizes reach the three fragments through that
 * stream's onNext, or on older platforms through a handler message posted from a stats callback.
 * Removed packages are dropped from whichever fragments exist, and onDestroy unregisters the
 * receiver and disposes both streams.
 */
package com.elnorix.dorvivik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.AppInfo;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.fragment.AppListFragment;
import com.elnorix.dorvivik.fragment.FragmentRefPagerAdapter;
import com.elnorix.dorvivik.util.CallbackHandler;
import com.elnorix.dorvivik.util.StorageUtils;
import com.elnorix.dorvivik.views.SlidingTab;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AppManagerActivity extends BaseAppCompatActivity {
  /**
   * Holds both the scan and the size subscriptions so onDestroy can cancel them together.
   */
  CompositeDisposable disposables = new CompositeDisposable();

  SlidingTab tabs;
  ViewPager pager;
  private AppPagerAdapter pagerAdapter;
  private RelativeLayout contentLayout;
  private ProgressBar progressBar;
  private AppListFragment byUpdateFragment;
  private AppListFragment bySizeFragment;
  private AppListFragment byNameFragment;

  /**
   * Set only below API 26 (Oreo), by the reflective lookup after the scan. It stays null on newer
   * platforms or when the lookup fails, and then the older size branch only logs for each app.
   */
  private Method packageSizeMethod = null;
  private String tag = "AppManagerActivity";
  /**
   * Shared list: replaced by the scan result, handed to every fragment and walked by the size
   * stream, which writes each measured size into its entry.
   */
  private List<AppInfo> apps = new ArrayList<>();
  private LinearLayout adLayout;

  /**
   * Forwards sizes posted by the older stats callback to each fragment that exists. A message with
   * what 0 carries an AppInfo and is consumed; any other code returns false.
   */
  private CallbackHandler handler = new CallbackHandler(new Handler.Callback() {
    @Override public boolean handleMessage(Message message) {
      switch (message.what) {
        case 0:
          final AppInfo appInfo = (AppInfo) message.obj;
          if (bySizeFragment != null) {
            bySizeFragment.updatePkgSize(appInfo);
          }
          if (byUpdateFragment != null) {
            byUpdateFragment.updatePkgSize(appInfo);
          }
          if (byNameFragment != null) {
            byNameFragment.updatePkgSize(appInfo);
          }
          return true;
      }
      return false;
    }
  });

  /**
   * Drops a fully removed package from each tab that has been created; a null context, intent or
   * data URI is ignored.
   */
  private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (context == null || intent == null) {
        return;
      }

      String action = intent.getAction();
      if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
        // An update sends a removal with EXTRA_REPLACING while the app stays installed.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
          return;
        }
        // For a package URI the scheme-specific part is the package name, e.g.
        // package:com.example.app gives com.example.app.
        final String pkgName = intent.getData().getSchemeSpecificPart();

        if (byUpdateFragment != null) {
          byUpdateFragment.removeByPackage(pkgName);
        }
        if (bySizeFragment != null) {
          bySizeFragment.removeByPackage(pkgName);
        }
        if (byNameFragment != null) {
          byNameFragment.removeByPackage(pkgName);
        }
      }
    }
  };

  /**
   * Copies icon, label, uid, data dir, version name and last update time out of a PackageInfo. The
   * data dir is stored as the cache dir and later passed to the size query on newer platforms.
   * userApp is true when FLAG_SYSTEM is clear, and inRom is true when FLAG_EXTERNAL_STORAGE is
   * clear.
   */
  private AppInfo toAppInfo(PackageInfo pi, PackageManager manager) {
    AppInfo appInfo = new AppInfo();

    Drawable res = pi.applicationInfo.loadIcon(manager);
    appInfo.setCacheDir(pi.applicationInfo.dataDir);
    appInfo.setAppIcon(res);

    int flag = pi.applicationInfo.flags;
    appInfo.setUid(pi.applicationInfo.uid);

    if ((flag & ApplicationInfo.FLAG_SYSTEM) != 0) {
      appInfo.setUserApp(false);
    } else {
      appInfo.setUserApp(true);
    }
    if ((flag & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
      appInfo.setInRom(false);
    } else {
      appInfo.setInRom(true);
    }

    appInfo.setAppName(pi.applicationInfo.loadLabel(manager).toString());
    appInfo.setPackname(pi.packageName);
    appInfo.setVersion(pi.versionName);
    appInfo.setLastUpdateTime(pi.lastUpdateTime);
    return appInfo;
  }

  /**
   * Carries the caller's source tag in the "source" extra.
   */
  public static void start(Context context, String source) {
    Intent intent = new Intent(context, AppManagerActivity.class);
    intent.putExtra("source", source);
    context.startActivity(intent);
  }

  private void registerPackageReceiver() {

    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    // Package broadcasts carry a package: URI, so without this data scheme the filter would match
    // none of them.
    filter.addDataScheme("package");

    registerReceiver(packageReceiver, filter);
  }

  private void initViews() {
    adLayout = findViewById(R.id.llAdRoot);

    tabs = findViewById(R.id.tabs);
    pager = findViewById(R.id.pagerFragmentTask);
    // Keeps two pages on each side alive, so all three tab fragments stay created and removal and
    // size updates can reach each of them.
    pager.setOffscreenPageLimit(2);
    contentLayout = findViewById(R.id.rl_content);
    progressBar = findViewById(R.id.pb);
  }

  private void loadInstalledApps() {
    // The content stays hidden behind the spinner until the scan's result arrives on the main
    // thread.
    contentLayout.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.VISIBLE);
    disposables.add(Observable.fromCallable(new Callable<List<AppInfo>>() {
      @Override public List<AppInfo> call() {
        List<AppInfo> installedApps = new ArrayList<>();
        PackageManager manager = getPackageManager();

        // Return a List of all packages that are installed on the device.
        List<PackageInfo> packageList = manager.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageList) {
          // Skips apps with FLAG_SYSTEM set, and toAppInfo reads the same flag, so every kept
          // entry has userApp true.
          if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            AppInfo appInfo = toAppInfo(packageInfo, manager);
            // Leaves this app itself out of the list.
            if (TextUtils.equals(getPackageName(), appInfo.getPackname())) {
              continue;
            }
            installedApps.add(appInfo);
          }
        }

        return installedApps;
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<AppInfo>>() {
          @Override public void accept(List<AppInfo> loadedApps) {
            contentLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            // apps is replaced before setupTabs because each fragment receives apps when the
            // adapter creates it.
            apps = loadedApps;

            setupTabs();
            // Below API 26 the hidden getPackageSizeInfo is looked up by reflection. This must
            // happen before loadPackageSizes, which reads packageSizeMethod.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
              try {
                packageSizeMethod = getPackageManager().getClass()
                    .getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
              } catch (NoSuchMethodException e) {
                e.printStackTrace();
              }
            }
            loadPackageSizes();
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable e) {
            // A failed scan is only logged; the spinner stays visible and no tabs are built.
            Logger.log(tag, "onError=" + e.getMessage());
          }
        }));
  }

  private void setupTabs() {
    // A new adapter is made on each call, and its fragments take the current apps list.
    this.pagerAdapter = new AppPagerAdapter(getSupportFragmentManager());
    this.pager.setAdapter(pagerAdapter);

    // Converts 4 dp to pixels for the screen density, e.g. 4 dp at density 3.0 gives 12 px.
    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMargin);

    tabs.setViewPager(pager);

    final DisplayMetrics dm = getResources().getDisplayMetrics();
    tabs.setShouldExpand(true);
    tabs.setDividerColor(Color.TRANSPARENT);
    tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
    tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
    // The size is in scaled pixels, so it follows the user's font scale: 16 sp at density 3.0 and
    // font scale 1.0 gives 48 px.
    tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
    tabs.setTextColor(Color.parseColor("#ffffff"));
    tabs.setIndicatorColor(Color.parseColor("#ffffff"));
    tabs.setSelectedTextColor(Color.parseColor("#ffffff"));
    tabs.setTabBackground(0);
  }

  /**
   * Measures each entry of apps in order on an io thread. On API 26 and up, StorageUtils returns a
   * size directly and the entry is emitted right away. Below that, each size comes back through
   * the stats observer and the handler instead of onNext, so onComplete does not mean every size
   * is known.
   */
  private void loadPackageSizes() {
    Observable.create(new ObservableOnSubscribe<AppInfo>() {
      @Override public void subscribe(ObservableEmitter<AppInfo> e)
          throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          for (final AppInfo appInfo : apps) {
            long size = StorageUtils.getAppStorageSize(
                AppManagerActivity.this, new File(appInfo.getCacheDir()), appInfo.getPackname());
            appInfo.setPkgSize(size);
            e.onNext(appInfo);
          }
        } else {
          for (final AppInfo appInfo : apps) {
            if (packageSizeMethod != null) {
              packageSizeMethod.invoke(
                  getPackageManager(), appInfo.getPackname(), new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                      // The reported size is cache plus code plus data, e.g. 2 MB + 10 MB + 3 MB
                      // gives 15 MB.
                      appInfo.setPkgSize(
                          pStats.cacheSize + pStats.codeSize + pStats.dataSize);
                      Message message = new Message();
                      message.what = 0;
                      message.obj = appInfo;
                      // The result goes through the handler with a 100 ms delay instead of
                      // touching the fragments from inside the callback.
                      handler.sendMessageDelayed(message, 100);
                    }
                  });
            } else {
              Logger.log("mGetPackageSizeInfoMethod is null");
            }
          }
        }

        e.onComplete();
      }
    })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .onTerminateDetach()
        .subscribe(new Observer<AppInfo>() {
          @Override public void onSubscribe(Disposable d) {
            // Added to disposables so onDestroy can cancel the measuring.
            disposables.add(d);
          }

          // Runs on the main thread; each fragment that exists updates its matching entry's size.
          @Override public void onNext(AppInfo appInfo) {
            Logger.log("onNext:" + appInfo.getPkgSize());

            if (bySizeFragment != null) {
              bySizeFragment.updatePkgSize(appInfo);
            }
            if (byUpdateFragment != null) {
              byUpdateFragment.updatePkgSize(appInfo);
            }
            if (byNameFragment != null) {
              byNameFragment.updatePkgSize(appInfo);
            }
          }

          // Reflection exceptions thrown in subscribe arrive here and end the stream.
          @Override public void onError(Throwable e) {
            Logger.log(tag, "onError=" + e.getMessage());
          }

          @Override public void onComplete() {
            Logger.log(tag, "onComplete()");
          }
        });
  }

  @Override protected String getPageName() {
    return "page_appmanager";
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_manager);

    registerPackageReceiver();
    initViews();
    loadInstalledApps();
  }

  @Override protected void onDestroy() {
    // Pairs with the registration in onCreate.
    if (packageReceiver != null) {
      unregisterReceiver(packageReceiver);
    }
    disposables.dispose();
    super.onDestroy();
  }

  /**
   * Serves one page per entry of the applist string array, with that entry as the tab title.
   */
  public class AppPagerAdapter extends FragmentRefPagerAdapter {

    private final String[] titles = getResources().getStringArray(R.array.applist);

    public AppPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public Fragment getItem(int position) {
      return getFragment(position);
    }

    /**
     * Each call creates a new fragment and overwrites the matching field, so removal and size
     * updates reach the newest instance. Position 0 passes mode 0, position 1 passes mode 1, and
     * any other position passes mode 2, all with the same apps list.
     */
    public AppListFragment getFragment(int position) {
      if (position == 0) {
        byUpdateFragment = new AppListFragment();
        this.addFragment(byUpdateFragment);
        byUpdateFragment.setData(0, apps);

        return byUpdateFragment;
      } else if (position == 1) {
        bySizeFragment = new AppListFragment();
        this.addFragment(bySizeFragment);

        bySizeFragment.setData(1, apps);
        return bySizeFragment;
      } else {
        byNameFragment = new AppListFragment();
        this.addFragment(byNameFragment);

        byNameFragment.setData(2, apps);
        return byNameFragment;
      }
    }

    @Override public int getCount() {
      return titles.length;
    }

    @Override public CharSequence getPageTitle(int position) {
      return titles[position];
    }
  }
}
