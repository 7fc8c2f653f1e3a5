/*
 * Measures per-app battery use since the last recorded charging change on an io thread and
 * publishes the list on the main thread. loadBatteryStatus starts the work, and its success path
 * goes through publishResult, which sets scanState to 2 and then scanResult. cleanSelectedItems
 * later reads the published list and hands its checked entries to CleanDataManager. onCleared
 * clears the subscription so no result is delivered after the ViewModel is gone.
 */
package com.elnorix.dorvivik.fragment;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.elnorix.dorvivik.clearlib.model.BatteryUsage;
import com.elnorix.dorvivik.clearlib.usage.AppUsageRanker;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.util.SingleLiveEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BatterySaverScanningViewModel extends AndroidViewModel {

    private static final String TAG = "BatterySaverScanningViewModel";

    /**
     * Holds the scan subscription so onCleared can cancel delivery.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private SingleLiveEvent<Integer> progress = new SingleLiveEvent<>();
    private SingleLiveEvent<String> message = new SingleLiveEvent<>();
    /**
     * A plain MutableLiveData, so its last value stays readable through getValue, which
     * cleanSelectedItems depends on.
     */
    private android.arch.lifecycle.MutableLiveData<List<BatteryUsage>> scanResult = new android.arch.lifecycle.MutableLiveData<>();
    private SingleLiveEvent<String> label = new SingleLiveEvent<>();
    private SingleLiveEvent<Integer> scanState = new SingleLiveEvent<>();

    public BatterySaverScanningViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Runs on the main thread, as setValue needs. scanState changes before the list, so its
     * observers are notified first.
     */
    private void publishResult(List<BatteryUsage> result) {
        scanState.setValue(2);
        scanResult.setValue(result);
    }

    public android.arch.lifecycle.MutableLiveData<List<BatteryUsage>> getScanResult() {
        return scanResult;
    }

    void loadBatteryStatus() {

        disposables.add(
                Observable.fromCallable(new Callable<List<BatteryUsage>>() {
                    @Override
                    public List<BatteryUsage> call() throws Exception {
                        // Prefers the last charging-off time and falls back to the charging-on
                        // time. Any value of 0 or below counts as missing. With an off time of 0
                        // and an on time of 5000, the query starts at 5000.
                        long lastTime = Prefs.getInstance().getLong("last_charging_off_time");
                        if (lastTime <= 0) {
                            lastTime = Prefs.getInstance().getLong("last_charging_on_time");
                        }
                        // without any recorded charging event, look at the last six hours
                        List<BatteryUsage> batInfo = AppUsageRanker.getBatteryUsage(lastTime <= 0 ? System.currentTimeMillis() - 21600000L : lastTime);
                        // Blocks the io thread 2.5 s after the query, so a result is never
                        // published sooner than that.
                        SystemClock.sleep(2500L);

                        // A null from the ranker becomes an empty list, so a successful scan never
                        // publishes null.
                        return batInfo != null ? batInfo : new ArrayList<BatteryUsage>();
                    }

                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<BatteryUsage>>() {
                            @Override
                            public void accept(List<BatteryUsage> batteryUsages) throws Exception {
                                publishResult(batteryUsages);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failure is only logged, so scanState and scanResult keep their
                                // earlier values.
                                Logger.e(TAG, "loadBatteryStatus fail: throwable=" + throwable.toString());
                            }
                        })
        );

    }

    /**
     * Before any result is published, getValue is null and an empty list is handed on. Otherwise
     * the checked items are handed on in list order.
     */
    public void cleanSelectedItems() {
        List<BatteryUsage> result = scanResult.getValue();
        List<BatteryUsage> cleanItems = new ArrayList<>();
        if (result != null) {
            for (BatteryUsage item : result) {
                if (item.isChecked()) {
                    cleanItems.add(item);
                }
            }
        }

        CleanDataManager.getInstance().setCleanItems(cleanItems);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (null != disposables) {
            disposables.clear();
        }
    }
}
