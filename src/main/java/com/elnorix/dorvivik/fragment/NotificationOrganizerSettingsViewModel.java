/*
 * Lists the installed non-system apps whose notifications the cleaner can listen to, marks the
 * ones in the listener set stored in Prefs, and publishes them sorted. loadApps reads packages on
 * an io thread. On the first run it also builds the stored set, then copies the result into
 * appItems and publishes it through appList on the main thread. updateListenerSet then adds or
 * removes one app's package in the same stored set when its check changes. Package names are kept
 * in each AppItem's description field.
 */
package com.elnorix.dorvivik.fragment;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnorix.dorvivik.bean.AppItem;
import com.elnorix.dorvivik.common.PackageUtils;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.util.AppContextUtils;
import com.elnorix.dorvivik.util.InitialUtils;
import com.elnorix.dorvivik.util.PackageLists;
import com.elnorix.dorvivik.util.SingleLiveEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class NotificationOrganizerSettingsViewModel extends AndroidViewModel {

    private CompositeDisposable disposables = new CompositeDisposable();
    private SingleLiveEvent<List<AppItem>> appList = new SingleLiveEvent<>();
    /**
     * The same list object is published through appList and returned by getAppItems. It is cleared
     * and refilled on each successful load.
     */
    private List<AppItem> appItems = new ArrayList<>();
    private SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();

    public NotificationOrganizerSettingsViewModel(@NonNull Application application) {
        super(application);
    }

    public List<AppItem> getAppItems() {
        return appItems;
    }

    public void updateListenerSet(AppItem appItem) {
        // Edits a new HashSet copy, not the set Prefs returned, and writes the copy back. Adding a
        // package already present or removing an absent one leaves the set unchanged.
        Set<String> listenerSet = new HashSet<>(Prefs.getInstance().getStringSet("key_notification_cleaner_listener_app_list", new HashSet<String>()));

        if (appItem.isChecked()) {
            listenerSet.add(appItem.getDescription());
        } else {
            listenerSet.remove(appItem.getDescription());
        }

        Prefs.getInstance().putStringSet("key_notification_cleaner_listener_app_list", listenerSet);
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

    public void loadApps() {
        // Set before the background work starts. Both the success and the error path reset it.
        loading.setValue(true);
        disposables.add(
                Observable.fromCallable(new Callable<List<AppItem>>() {
                    @Override
                    public List<AppItem> call() throws Exception {

                        List<PackageInfo> packages = AppContextUtils.getAppContext()
                                .getPackageManager()
                                .getInstalledPackages(0);

                        List<AppItem> appItems = new ArrayList<>();
                        for (PackageInfo packageInfo : packages) {
                            // Skips system apps, this app's own package, and the packages in the
                            // call and SMS list.
                            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                continue;
                            }

                            String packageName = packageInfo.packageName;

                            if (TextUtils.equals(packageName, PackageUtils.getPackageName())) {
                                continue;
                            }

                            if (PackageLists.getCallAndSmsPackages().contains(packageName)) {
                                continue;
                            }

                            AppItem item = new AppItem();
                            item.setDescription(packageName);
                            item.setName(PackageUtils.getAppName(packageName));
                            item.setIcon(PackageUtils.getAppIcon(packageName));

                            appItems.add(item);
                        }

                        // on first load every app outside the whitelist is checked and stored
                        boolean firstLoad = Prefs.getInstance().getBoolean("key_is_notification_cleaner_listener_app_list_inited", true);
                        // A copy again, so the set read from Prefs is never changed in place.
                        Set<String> listenerSet = new HashSet<>(Prefs.getInstance().getStringSet("key_notification_cleaner_listener_app_list", new HashSet<String>()));

                        for (AppItem item : appItems) {
                            if (firstLoad) {
                                // On the first run, a whitelisted app is left unchecked and kept
                                // out of the set. On later runs, an app is checked only if the set
                                // already holds its package.
                                if (PackageLists.getWhitelistPackages().contains(item.getDescription())) {
                                    item.setChecked(false);
                                    continue;
                                } else {
                                    listenerSet.add(item.getDescription());
                                }
                            } else {
                                if (!listenerSet.contains(item.getDescription())) {
                                    continue;
                                }
                            }

                            item.setChecked(true);
                        }

                        // Every successful pass writes the flag as false. The first branch
                        // therefore runs only while the key is absent and defaults to true. Later
                        // passes write back the same set they read.
                        Prefs.getInstance().putBoolean("key_is_notification_cleaner_listener_app_list_inited", false);
                        Prefs.getInstance().putStringSet("key_notification_cleaner_listener_app_list", listenerSet);
                        Collections.sort(appItems, new Comparator<AppItem>() {
                            @Override
                            public int compare(AppItem o1, AppItem o2) {
                                // Negating Boolean.compare puts checked apps before unchecked
                                // ones, and ties are ordered by the InitialUtils initial of the
                                // name. So a checked "Zed" comes before an unchecked "Apple".
                                int result = -Boolean.compare(o1.isChecked(), o2.isChecked());
                                if (result == 0) {
                                    return InitialUtils.getInitial(o1.getName())
                                            .compareTo(InitialUtils.getInitial(o2.getName()));
                                }
                                return result;
                            }
                        });
                        // Blocks the io thread for one second after building the list, so results
                        // never arrive sooner than that.
                        SystemClock.sleep(1000);
                        return appItems;
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<AppItem>>() {
                            @Override
                            public void accept(List<AppItem> appItems) throws Exception {
                                // Refills the existing list on the main thread instead of
                                // replacing it, so references from getAppItems keep seeing current
                                // data.
                                NotificationOrganizerSettingsViewModel.this.appItems.clear();
                                NotificationOrganizerSettingsViewModel.this.appItems.addAll(appItems);

                                appList.setValue(NotificationOrganizerSettingsViewModel.this.appItems);

                                loading.setValue(false);
                            }
                        }, new Consumer<Throwable>() {
                            // Nothing is published on an error, but loading ends, so the
                            // spinner does not turn forever.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                loading.setValue(false);
                            }
                        })
        );
    }

    public SingleLiveEvent<List<AppItem>> getAppList() {
        return appList;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (null != disposables) {
            disposables.clear();
        }
    }
}
