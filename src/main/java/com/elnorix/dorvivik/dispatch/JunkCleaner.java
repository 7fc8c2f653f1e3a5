/*
 * Scans storage for five groups of junk and deletes the checked entries, keeping the found groups
 * in pendingCategories between the two steps. scanJunk starts five independent scans on io threads
 * and forwards JunkScanner progress to the ScanCallback; non-empty groups are stored as they
 * arrive, and after all five streams end the stored list is handed over. cleanJunk then walks that
 * list on a new thread, deletes checked entries by group name, adds their sizes to a total kept in
 * Prefs, reports each group and empties the list. While the list is non-empty, scanJunk returns it
 * without rescanning.
 */
package com.elnorix.dorvivik.dispatch;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.dorvivik.app.MainApplication;
import com.elnorix.dorvivik.clearlib.ClearLib;
import com.elnorix.dorvivik.clearlib.JunkScanner;
import com.elnorix.dorvivik.clearlib.model.JunkFile;
import com.elnorix.dorvivik.clearlib.model.JunkGroup;
import com.elnorix.dorvivik.clearlib.util.FileCleaner;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.util.RxTimer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JunkCleaner {

    private static final String TAG = "b";

    private static JunkCleaner instance;

    private Context context = MainApplication.appContext;
    /**
     * Added to on the main thread during a scan, iterated on the clean thread, and replaced
     * wholesale by setCategories.
     */
    private List<JunkGroup> pendingCategories = new ArrayList<>();
    /**
     * Counts scan streams that have ended; reaching 5 hands over the groups and resets it for the
     * next scan.
     */
    private int finishedCount = 0;

    private JunkCleaner() {
    }

    public static JunkCleaner getInstance() {
        if (instance == null) {
            synchronized (AppBoostManager.class) {
                if (instance == null) {
                    instance = new JunkCleaner();
                }
            }
        }
        return instance;
    }

    private void saveTotalCleanSize(long totalCleanSize) {
        Prefs.getInstance().putLong("com.elnorix.dorvivik.key_total_clean_size", totalCleanSize);
    }

    /**
     * Null or empty groups are dropped. A group already present, as judged by equals, is removed
     * first, so it ends up once and at the end of the list.
     */
    private void addCategory(JunkGroup category) {
        synchronized (pendingCategories) {
            if (category == null || category.getFiles() == null || category.getFiles().isEmpty()) {
                return;
            }

            if (pendingCategories.contains(category)) {
                pendingCategories.remove(category);
            }

            pendingCategories.add(category);
        }
    }

    /**
     * Unchecked entries are kept. Every path in a checked entry is deleted as a file, or else as a
     * directory, which includes paths that no longer exist because isFile is false for them.
     */
    private void deleteFiles(List<JunkFile> files) {
        if (files == null) {
            return;
        }

        for (JunkFile junkFile : files) {
            if (junkFile.isChecked()) {
                for (File file : junkFile.getFileList()) {
                    if (file.isFile()) {
                        FileCleaner.deleteFile(file.getAbsolutePath());
                    } else {
                        FileCleaner.deleteDirectory(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    private long getTotalCleanSize() {
        // Defaults to 1 when nothing is stored, like AppBoostManager, since both share this key.
        return Prefs.getInstance().getLong("com.elnorix.dorvivik.key_total_clean_size", 1);
    }

    /**
     * For each checked entry, the media-store row is deleted by id and then only the first path;
     * entries with no paths are skipped so get(0) cannot throw.
     */
    private void deleteMediaEntries(List<JunkFile> junkList) {
        if (junkList == null) {
            return;
        }

        Uri filesUri = MediaStore.Files.getContentUri("external");

        for (JunkFile junkFile : junkList) {
            if (junkFile.isChecked() && junkFile.getFileList() != null && !junkFile.getFileList().isEmpty()) {
                ClearLib.context.getContentResolver().delete(filesUri, "_id=?", new String[]{junkFile.getId() + ""});
                FileCleaner.deleteFile(junkFile.getFileList().get(0));
            }
        }
    }

    /**
     * Big files take the same path as apk entries.
     */
    private void deleteMediaFiles(List<JunkFile> files) {
        deleteMediaEntries(files);
    }

    /**
     * A non-empty pending list is returned as is and no progress or per-group callbacks follow.
     */
    public void scanJunk(ScanCallback callback) {
        if (pendingCategories.size() > 0) {
            callback.onCategories(pendingCategories);
            return;
        }

        JunkScanner junkFetcher = JunkScanner.getInstance();
        junkFetcher.setListener(new JunkScanner.ProgressListener() {
            @Override
            public void onSizeUpdated(long totalSize) {
                if (callback != null) {
                    callback.onSizeUpdated(totalSize);
                }
            }

            @Override
            public void onStatus(String status) {
                if (callback != null) {
                    callback.onStatus(status);
                }
            }
        });

        // Each stream wraps one scanner call. A null group passed to onNext ends the stream
        // through onError, which still counts toward the five.
        Observable adObservable = Observable.create(new ObservableOnSubscribe<JunkGroup>() {
            @Override
            public void subscribe(ObservableEmitter<JunkGroup> emitter) {
                JunkGroup ad = junkFetcher.scanAds();
                emitter.onNext(ad);
                emitter.onComplete();
            }
        });

        Observable cacheObservable = Observable.create(new ObservableOnSubscribe<JunkGroup>() {
            @Override
            public void subscribe(ObservableEmitter<JunkGroup> emitter) {
                JunkGroup appCache = junkFetcher.scanAppCache();
                emitter.onNext(appCache);
                emitter.onComplete();
            }
        });

        Observable residualObservable = Observable.create(new ObservableOnSubscribe<JunkGroup>() {
            @Override
            public void subscribe(ObservableEmitter<JunkGroup> emitter) {
                JunkGroup residual = junkFetcher.scanResidual();
                emitter.onNext(residual);
                emitter.onComplete();
            }
        });

        Observable apkObservable = Observable.create(new ObservableOnSubscribe<JunkGroup>() {
            @Override
            public void subscribe(ObservableEmitter<JunkGroup> emitter) {
                JunkGroup apkFiles = junkFetcher.scanApkFiles();
                emitter.onNext(apkFiles);
                emitter.onComplete();
            }
        });

        Observable bigFileObservable = Observable.create(new ObservableOnSubscribe<JunkGroup>() {
            @Override
            public void subscribe(ObservableEmitter<JunkGroup> emitter) {
                JunkGroup bigFiles = junkFetcher.scanBigFiles();
                emitter.onNext(bigFiles);
                emitter.onComplete();
            }
        });

        Observer observer = new Observer<JunkGroup>() {

            public void handleCategory(JunkGroup category) {
                addCategory(category);
                // Every non-null group reaches onCategory, even an empty one that addCategory did
                // not keep.
                callback.onCategory(category);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JunkGroup value) {
                handleCategory(value);
            }

            @Override
            public void onError(Throwable e) {
                // Failed streams count as finished so one failing scan does not hold back the
                // final onCategories.
                finishedCount++;
                if (finishedCount == 5) {
                    //final fetched
                    callback.onCategories(pendingCategories);
                    finishedCount = 0;
                }
            }

            @Override
            public void onComplete() {
                finishedCount++;
                if (finishedCount == 5) {
                    //final fetched
                    callback.onCategories(pendingCategories);
                    finishedCount = 0;
                }
            }
        };

        // Each stream runs on its own io thread, so groups arrive in the order their scans finish,
        // not in this list order.
        List<Observable> observables = new ArrayList<>();
        observables.add(apkObservable);
        observables.add(adObservable);
        observables.add(cacheObservable);
        observables.add(residualObservable);
        observables.add(bigFileObservable);

        for (Observable observable : observables) {
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onTerminateDetach()
                    .subscribe(observer);
        }
    }

    /**
     * Groups are reported one by one through onTick, and onFinished follows on completion or
     * error.
     */
    public void cleanJunk(RxTimer.TimerCallback callback) {
        Observable observable = Observable.create(new ObservableOnSubscribe<JunkGroup>() {
            @Override
            public void subscribe(ObservableEmitter<JunkGroup> emitter) {
                long totalCleanSize = getTotalCleanSize();
                for (JunkGroup category : pendingCategories) {
                    List<JunkFile> files = category.getFiles();
                    // Names must match exactly as written here. A group with another name deletes
                    // nothing, yet its checked sizes are still added below.
                    switch (category.getName()) {
                        case "redisual":
                        case "app_cache":
                        case "ad":
                            deleteFiles(files);
                            break;
                        case "big_file":
                            deleteMediaFiles(files);
                            break;
                        case "apk":
                            deleteMediaEntries(files);
                            break;
                    }

                    // Example: a stored total of 1 and checked entries of 300 and 700 save 1001.
                    for (JunkFile junkFile : files) {
                        if (junkFile.isChecked()) {
                            totalCleanSize += junkFile.getCacheSize();
                        }
                    }
                    // Saved per group too, so a later group's failure keeps what was cleaned.
                    saveTotalCleanSize(totalCleanSize);

                    emitter.onNext(category);
                }

                saveTotalCleanSize(totalCleanSize);

                // Emptying the list makes the next scanJunk scan again.
                pendingCategories.clear();
                SystemClock.sleep(100);
                emitter.onComplete();
            }
        });

        Observer observer = new Observer() {

            public void handleGroup(JunkGroup group) {
                callback.onTick(group);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object value) {
                handleGroup((JunkGroup) value);
            }

            @Override
            public void onError(Throwable e) {
                // An error still reports finished; totals for groups already handled were saved
                // per group.
                callback.onFinished();
            }

            @Override
            public void onComplete() {
                callback.onFinished();
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(observer);

    }

    /**
     * Replaces the pending groups that cleanJunk will process.
     */
    public void setCategories(List<JunkGroup> categories) {
        pendingCategories.clear();
        pendingCategories.addAll(categories);
    }

    public List<JunkGroup> getCategories() {
        // Returns the live list, so later scans, cleans or setCategories calls show through to the
        // caller.
        return pendingCategories == null ? new ArrayList<>() : pendingCategories;
    }

    /**
     * onCategory fires per group as its scan ends, onCategories once with the kept groups, and the
     * other two relay scanner progress.
     */
    public interface ScanCallback {
        void onCategory(JunkGroup category);

        void onCategories(List<JunkGroup> categories);

        void onSizeUpdated(long totalSize);

        void onStatus(String status);
    }
}
