/*
 * Runs the junk-cleaning progress page. It turns the checked items of JunkCleaner's categories
 * into up to 15 scaled icons for CleanProgressView, then starts the clean and adds each checked
 * file's cache size to a running total shown as text. When cleaning ends, the page waits until at
 * least 4.8 s have passed since the start, using RxTimer if needed, and then reports completion to
 * the host through ProgressCallback. Categories and icons are built in onViewCreated and cleaning
 * starts in onActivityCreated, so the icons reflect the checked state from before cleaning begins.
 */
package com.elnorix.dorvivik.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.clearlib.model.JunkFile;
import com.elnorix.dorvivik.clearlib.model.JunkGroup;
import com.elnorix.dorvivik.common.BitmapUtils;
import com.elnorix.dorvivik.common.DimensionUtils;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.dispatch.JunkCleaner;
import com.elnorix.dorvivik.util.AppContextUtils;
import com.elnorix.dorvivik.util.AppUtils;
import com.elnorix.dorvivik.util.RxTimer;
import com.elnorix.dorvivik.util.RxTimer.TimerCallback;
import com.elnorix.dorvivik.util.SizeFormatter;
import com.elnorix.dorvivik.views.CleanProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CleanProgressFragment extends BaseFragment {

    private static final String LOG_TAG = CleanProgressFragment.class.getSimpleName();
    private CleanProgressView progressView;
    private TextView cleanSizeText;

    private List<JunkGroup> clearCategories;
    /**
     * Square icons a quarter of the screen width wide, built once in bindViews and handed to
     * progressView.
     */
    private List<Drawable> flyingIcons;

    /**
     * Bytes cleaned so far; it only grows during a clean and starts from 0 for each fragment
     * instance.
     */
    private long totalSize;
    private ProgressCallback listener;

    @Override
    protected String getPageName() {
        return "CleanProgressFragment";
    }

    public static CleanProgressFragment newInstance() {
        final Bundle args = new Bundle();
        final CleanProgressFragment fragment = new CleanProgressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean_complete, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    private void bindViews(final View view) {
        progressView = view.findViewById(R.id.clean_progress_view);
        // The category list has to be fetched before buildFlyingIcons, which iterates over it.
        clearCategories = JunkCleaner.getInstance().getCategories();
        flyingIcons = buildFlyingIcons();
        cleanSizeText = view.findViewById(R.id.tvCleanSize);
    }

    /**
     * Icons are collected in a map so that each package or category key appears once, and then at
     * most 15 of them are scaled. A HashMap has no fixed iteration order, so when there are more
     * than 15 keys, which ones are kept does not follow group order.
     */
    private List<Drawable> buildFlyingIcons() {
        final HashMap<String, Drawable> map = new HashMap<>();
        boolean hasBigFile = false;
        boolean hasAd = false;
        boolean hasResidual = false;
        boolean hasBrokenApk = false;
        for (JunkGroup group : clearCategories) {

            switch (group.getName()) {
                default:
                    break;

                // An apk file without an icon adds one shared broken-apk image, whether or not it
                // is checked; a file with an icon counts only when it is checked and has a
                // non-empty package name.
                case "apk":
                    for (JunkFile file : group.getFiles()) {
                        if (file.getIcon() == null && !hasBrokenApk) {
                            map.put("broken_apk", AppContextUtils.getAppContext().getResources()
                                .getDrawable(R.drawable.ic_apk_boken));
                            hasBrokenApk = true;
                        } else if (file.getIcon() != null && file.isChecked()
                            && !TextUtils.isEmpty(file.getPackageName())) {
                            map.put(file.getPackageName(), file.getIcon());
                        }
                    }
                    break;

                // The ad, big_file and redisual groups each add one generic image if any file in
                // them is checked; the flag skips later groups with the same name.
                case "ad":
                    if (!hasAd) {
                        final List<JunkFile> jfs = group.getFiles();
                        if (jfs != null && !jfs.isEmpty()) {
                            for (JunkFile jf : jfs) {
                                if (jf.isChecked()) {
                                    map.put("ad", AppContextUtils.getAppContext().getResources()
                                        .getDrawable(R.drawable.ic_ad_file));
                                    hasAd = true;
                                    break;
                                }
                            }
                        }
                    }

                    break;

                // Every checked cache file adds its app's icon keyed by package name, so two
                // cached files of one app give a single icon.
                case "app_cache":
                    for (JunkFile file : group.getFiles()) {
                        if (file.isChecked()) {
                            final Drawable icon = AppUtils
                                .getAppIcon(file.getPackageName(), AppContextUtils.getAppContext().getPackageManager());
                            map.put(file.getPackageName(), icon);
                        }
                    }
                    break;

                case "big_file":
                    if (!hasBigFile) {
                        final List<JunkFile> jfs = group.getFiles();
                        if (jfs != null && !jfs.isEmpty()) {
                            for (JunkFile jf : jfs) {
                                if (jf.isChecked()) {
                                    map.put("big_file", AppContextUtils.getAppContext().getResources()
                                        .getDrawable(R.drawable.ic_big_file));
                                    hasBigFile = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;

                case "redisual":
                    if (!hasResidual) {
                        final List<JunkFile> jfs = group.getFiles();
                        if (jfs != null && !jfs.isEmpty()) {
                            for (JunkFile jf : jfs) {
                                if (jf.isChecked()) {
                                    map.put("redisual", AppContextUtils.getAppContext().getResources()
                                        .getDrawable(R.drawable.ic_residual));
                                    hasResidual = true;
                                    break;
                                }
                            }
                        }
                    }

                    break;
            }
        }

        final ArrayList<Drawable> icons = new ArrayList<>(map.values());

        // At most 15 icons are shown flying
        final int count = Math.min(icons.size(), 15);
        final ArrayList<Drawable> flyingIcons = new ArrayList<>();
        for (Drawable icon : icons) {

            Logger.logWithTag(LOG_TAG, new Object[] {
                "getFlyingIcons: old width=" + icon.getIntrinsicWidth() +
                    ", height=" + icon.getIntrinsicHeight()
            });

            final Bitmap bitmap = BitmapUtils.toBitmap(icon);

            Logger.logWithTag(LOG_TAG, new Object[] {
                "getFlyingIcons: old bitmap width=" + bitmap.getWidth() +
                    ", height=" + bitmap.getHeight()
            });

            // The target is a square a quarter of the screen width wide: on a screen 1080 pixels
            // wide each icon becomes 270 by 270, whatever its original shape.
            final int iconSize =
                DimensionUtils.getScreenWidth(AppContextUtils.getAppContext()) / 4;
            final Bitmap targetBitmap = Bitmap.createScaledBitmap(bitmap,iconSize,
                iconSize, true);
            final Drawable flyingIcon = new BitmapDrawable(targetBitmap);
            flyingIcons.add(flyingIcon);
            Logger.logWithTag(LOG_TAG, new Object[] {
                "getFlyingIcons: new  width=" + flyingIcon.getIntrinsicWidth() +
                    ", height=" + flyingIcon.getIntrinsicHeight()
            });
            // Stops once count icons exist; with an empty map the loop never runs and the returned
            // list is empty.
            if (flyingIcons.size() >= count) {
                break;
            }
        }

        return flyingIcons;
    }




    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on bindViews having built flyingIcons during onViewCreated.
        progressView.setRunningApps(flyingIcons);
        startClearing();
    }

    private void startClearing() {
        // Start time for the 4.8-second minimum checked in onFinished.
        final long startTime = System.currentTimeMillis();
        JunkCleaner.getInstance().cleanJunk(new TimerCallback<JunkGroup>() {
            @Override
            public void onTick(final JunkGroup group) {
                // Each group delivered adds the cache sizes of its checked files, and unchecked
                // files are skipped, so the shown total counts only checked files.
                for (JunkFile file : group.getFiles()) {
                    if (file.isChecked()) {
                        totalSize += file.getCacheSize();

                        Logger.log(new Object[] {
                            "doNext: size=" + file.getCacheSize() + ", mTotalSize=" + totalSize
                        });
                        cleanSizeText.setText(SizeFormatter.formatSize(totalSize));
                    }
                }
            }

            @Override
            public void onFinished() {

                final long executeTime = System.currentTimeMillis() - startTime;
                Logger.log(new Object[] {
                    "clear execute time:" + executeTime
                });

                // Keep the cleaning animation running for at least 4.8 seconds
                if (executeTime > 4800L) {
                    finishClean();
                } else {
                    // For example, a clean that took 3000 ms waits a further 1800 ms, and one that
                    // took exactly 4800 ms still goes through delayFinish with a delay of 0.
                    delayFinish(4800L - executeTime);
                }
            }
        });
    }

    /**
     * Only the timer's onFinished matters here; ticks are ignored, and finishClean runs once the
     * timer completes.
     */
    private void delayFinish(final long delay) {
        RxTimer.getInstance()
            .startTimer(delay, 100L, 1L, new TimerCallback<Long>() {
            @Override
            public void onTick(final Long tick) {
            }

            @Override
            public void onFinished() {
                finishClean();
            }
        });
    }

    private void finishClean() {
        // Nothing is reported when no host listener was attached.
        if (listener != null) {
            listener.onCompleted(R.string.all_cleaned);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement ProgressCallback, or this cast throws
        // ClassCastException.
        listener = (ProgressCallback) context;
    }
}
