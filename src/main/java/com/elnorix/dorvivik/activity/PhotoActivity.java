package com.elnorix.dorvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.FileInfo;
import com.elnorix.dorvivik.clearlib.util.FileCleaner;
import com.elnorix.dorvivik.data.media.MediaStoreDeleter;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.fragment.CleanNoPermissionFragment;
import com.elnorix.dorvivik.fragment.DeletingFragment;
import com.elnorix.dorvivik.fragment.EmptyStateFragment;
import com.elnorix.dorvivik.fragment.MediaListFragment;
import com.elnorix.dorvivik.fragment.MediaScanFragment;
import com.elnorix.dorvivik.module.picture.PhotoFilter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that scans the media store for photos with a byte-identical copy, lists them, and deletes
 * the selected ones. Without storage permission it shows only the no-permission fragment.
 */
public class PhotoActivity extends BaseAdActivity implements MediaListFragment.MediaListListener {

    private List<FileInfo> photoItems = new ArrayList<>();
    private long totalSize = 0;
    private CompositeDisposable disposables = new CompositeDisposable();
    private DeletingFragment promptFragment;
    private AdCompleteFragment successFragment;
    private MediaScanFragment loadingFragment;

    /**
     * Runs on a worker thread and lasts at least 4000 ms from startTime, like the video scan.
     */
    private List scanPhotos(long startTime) {
        List<FileInfo> photoList = PhotoFilter.findDuplicates();

        totalSize = 0;
        for (FileInfo photo : photoList) {
            totalSize += photo.getSize();
        }

        long diff = System.currentTimeMillis() - startTime;
        if (diff < 4000L) {
            SystemClock.sleep(4000 - diff);
        }

        return photoList;
    }

    /**
     * Each selected photo is removed from disk and then from the media store before it is emitted.
     * The whole run is padded to at least 2000 ms.
     */
    private void preDeletePhotos(long startTime, ObservableEmitter emitter) {
        for (FileInfo photo : photoItems) {
            if (photo.isSelected()) {
                FileCleaner.deleteFile(photo.getName());
                MediaStoreDeleter.deleteFromStore(this, photo.getName());
                emitter.onNext(photo);
            }
        }

        long diff = Math.abs(System.currentTimeMillis() - startTime);
        if (diff < 2000L) {
            SystemClock.sleep(2000 - diff);
        }

        emitter.onComplete();
    }

    /**
     * The caller's source tag travels in the "source" extra.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    private static void printError(Throwable e) {
        e.printStackTrace();
    }

    private void showPhotos(List list) {
        if (list != null && list.size() > 0) {
            photoItems.addAll(list);
            showPhotoList();
        } else {
            showEmptyFragment();
        }
    }

    private void loadPhotos() {
        loadingFragment = new MediaScanFragment();
        Bundle args = new Bundle();
        args.putString("args_media_scan_tag", "PhotoActivity");
        loadingFragment.setArguments(args);
        addFragment(loadingFragment);
        scanInBackground();
    }

    private void scanInBackground() {
        long startTime = System.currentTimeMillis();
        disposables.add(Observable.fromCallable(() -> {
                    return scanPhotos(startTime);
                }
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> {
                    showPhotos(list);
                }, e -> {
                    printError(e);
                    showEmptyFragment();
                }));
    }

    private void showPhotoList() {
        MediaListFragment fragment = new MediaListFragment();
        fragment.setPhotos(photoItems, totalSize);
        addFragment(fragment);
    }

    private void showPromptFragment() {
        promptFragment = DeletingFragment.newInstance("PhotoActivity");
        addFragment(promptFragment);
    }

    private void showDeleteSuccess() {
        if (successFragment == null) {
            successFragment = AdCompleteFragment.newInstance("PhotoActivity");
        }

        successFragment.setHintText(getString(R.string.delete_success));

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_bottom_in, R.anim.fragment_top_out)
                .replace(R.id.fl_container, successFragment)
                .commitAllowingStateLoss();
    }

    private void showEmptyFragment() {
        addFragment(EmptyStateFragment.newInstance("PhotoActivity"));
    }

    private void deleteSelected() {
        long startTime = System.currentTimeMillis();

        Observable.create(emitter -> {
            preDeletePhotos(startTime, emitter);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        showDeleteSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The prompt gives way to a new scan, which lists what is left.
                        printError(e);
                        photoItems.clear();
                        loadPhotos();
                    }

                    @Override
                    public void onNext(Object value) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    @Override
    protected String getPageName() {
        return "page_photo";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        if (hasStoragePermission()) {
            loadPhotos();
        } else {
            addFragment(CleanNoPermissionFragment.newInstance());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        disposables.clear();
    }

    @Override
    public void onDeleteRequested() {
        deleteSelected();
        showPromptFragment();
    }
}
