/*
 * Lists the device's videos so the user can delete a chosen set, swapping fragments in one
 * container as it goes. onCreate checks storage permission, then shows a scan fragment while a new
 * thread queries the media store and sums sizes; back on the main thread the result shows either
 * the list fragment or the empty-state fragment. When the list asks for deletion, selected videos
 * are removed on an io thread behind a prompt fragment, and completion swaps in the success
 * fragment. videoItems and totalSize are shared by the scan, the list fragment and the delete
 * step, and onDestroy disposes the shared subscriptions.
 */
package com.elnorix.dorvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.VideoInfo;
import com.elnorix.dorvivik.clearlib.util.FileCleaner;
import com.elnorix.dorvivik.data.media.MediaStoreDeleter;
import com.elnorix.dorvivik.fragment.CleanNoPermissionFragment;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.fragment.DeletingFragment;
import com.elnorix.dorvivik.fragment.EmptyStateFragment;
import com.elnorix.dorvivik.fragment.MediaListFragment;
import com.elnorix.dorvivik.fragment.MediaScanFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseAdActivity implements MediaListFragment.MediaListListener {

    /**
     * Filled by showVideos from a scan result and handed to the list fragment as the same list;
     * deletion reads each item's selected flag from it. It is cleared only before the rescan that
     * follows a failed delete.
     */
    private List<VideoInfo> videoItems = new ArrayList<>();
    /**
     * Sum of getVideoSize over the latest scan, reset to zero at the start of each scan.
     */
    private long totalSize = 0;
    /**
     * Holds the scan and delete subscriptions so that onDestroy can stop both.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private DeletingFragment promptFragment;
    private AdCompleteFragment successFragment;
    private MediaScanFragment loadingFragment;

    /**
     * Runs on the scan thread and recomputes totalSize from scratch before returning the queried
     * list.
     */
    private List scanVideos(long startTime) {
        //查找目录
        List<VideoInfo> videoInfoList = MediaStoreDeleter.queryVideos();

        //遍历总大小
        totalSize = 0;
        for (VideoInfo videoInfo : videoInfoList) {
            totalSize += videoInfo.getVideoSize();
        }

        long diff = System.currentTimeMillis() - startTime;
        // Pads the scan to at least 4 s from startTime: a query taking 1.5 s sleeps 2.5 s more,
        // and one over 4 s returns at once.
        if (diff < 4000L) {
            SystemClock.sleep(4000 - diff);
        }

        return videoInfoList;
    }

    /**
     * Runs inside Observable.create on an io thread, so an exception here reaches the observer's
     * onError. Each selected item has its file and its media-store row removed before it is
     * emitted.
     */
    private void preDeleteVideos(long startTime, ObservableEmitter emitter) {
        //开始清理
        for (VideoInfo videoInfo : videoItems) {
            if (videoInfo.isSelected()) {
                FileCleaner.deleteFile(videoInfo.getPath());
                MediaStoreDeleter.deleteFromStore(this, videoInfo.getPath());
                emitter.onNext(videoInfo);
            }
        }

        // Pads deletion to at least 2 s; abs keeps the gap non-negative if the clock moved back,
        // e.g. -500 ms counts as 500 ms and sleeps 1.5 s.
        long diff = Math.abs(System.currentTimeMillis() - startTime);
        if (diff < 2000L) {
            SystemClock.sleep(2000 - diff);
        }

        emitter.onComplete();
    }

    /**
     * Opens this screen with the given string stored under the "source" extra.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    private static void printError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * A null or empty list shows the empty state. Items are appended, not replaced, so videoItems
     * must be empty beforehand, as the delete error path ensures before rescanning.
     */
    private void showVideos(List list) {
        if (list != null && list.size() > 0) {
            videoItems.addAll(list);
            showVideoList();
        } else {
            showEmptyFragment();
        }
    }

    /**
     * The scan fragment is added first, so it is in place before the result arrives on the main
     * thread.
     */
    private void loadVideos() {
        loadingFragment = new MediaScanFragment();
        addFragment(loadingFragment);
        scanInBackground();
    }

    //查找目录
    private void scanInBackground() {
        // Taken on the main thread before subscribing, so the 4 s minimum counts from the request.
        long startTime = System.currentTimeMillis();
        disposables.add(Observable.fromCallable(() -> {
                    return scanVideos(startTime);
                }
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> {
                    // A failed query goes to the error lambda below, which also ends in the empty
                    // state.
                    showVideos(list);
                }, e -> {
                    printError(e);
                    showEmptyFragment();
                }));
    }

    /**
     * A new list fragment is built each time from the shared list and total.
     */
    private void showVideoList() {
        MediaListFragment fragment = new MediaListFragment();
        fragment.setVideos(videoItems, totalSize);
        addFragment(fragment);
    }

    private void showPromptFragment() {
        promptFragment = DeletingFragment.newInstance("VideoActivity");
        addFragment(promptFragment);
    }

    /**
     * The success fragment is built once and reused. commitAllowingStateLoss lets the replace go
     * through even after the activity has saved its state, e.g. when deletion ends while it is in
     * the background.
     */
    private void showDeleteSuccess() {
        if (successFragment == null) {
            successFragment = AdCompleteFragment.newInstance("VideoActivity");
        }

        successFragment.setHintText(getString(R.string.delete_success));

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_bottom_in, R.anim.fragment_top_out)
                .replace(R.id.fl_container, successFragment)
                .commitAllowingStateLoss();
    }

    private void showEmptyFragment() {
        addFragment(EmptyStateFragment.newInstance("VideoActivity"));
    }

    /**
     * Results are posted to the main thread, so none can arrive before onDeleteRequested has also
     * added the prompt fragment.
     */
    private void deleteSelected() {
        long startTime = System.currentTimeMillis();

        Observable.create(emitter -> {
            preDeleteVideos(startTime, emitter);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    private int count = 0;

                    public void countVideo(VideoInfo videoInfo) {
                        count++;
                    }

                    @Override
                    public void onComplete() {
                        showDeleteSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The prompt gives way to a new scan, which lists what is left.
                        printError(e);
                        videoItems.clear();
                        loadVideos();
                    }

                    @Override
                    public void onNext(Object value) {
                        // The cast holds because preDeleteVideos emits only VideoInfo items.
                        countVideo((VideoInfo) value);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so that onDestroy cancels the delete and its pending
                        // callbacks.
                        disposables.add(d);
                    }
                });
    }

    @Override
    protected String getPageName() {
        return "page_video";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Without storage permission no scan runs; the permission fragment is shown instead.
        if (hasStoragePermission()) {
            loadVideos();
        } else {
            addFragment(CleanNoPermissionFragment.newInstance());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops scan and delete work, so their callbacks do not touch fragments after
        // the activity is gone.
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
