/*
 * Runs a junk scan through JunkCleaner, shows its progress, and then lets the user pick which
 * found files to clean. While the scan runs, scanListener adds each reported size into totalSize
 * and restarts progressRunnable. That runnable runs every 200 ms, eases the shown size toward that
 * sum and moves the bar up to 90. When onCategories delivers the groups, the bar and size finish
 * at 100, totalSize is recomputed from checked files, and an inflated ViewStub shows an expandable
 * list whose check callbacks keep totalSize in step. The clean button hands the adapter's groups
 * back to JunkCleaner and reports to the host through OrganizerProgressCallback, while empty or
 * skipped scans report boosted_nothing instead.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.adapter.ExpandableCleanAdapter;
import com.elnorix.dorvivik.clearlib.model.JunkFile;
import com.elnorix.dorvivik.clearlib.model.JunkGroup;
import com.elnorix.dorvivik.common.DimensionUtils;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.Preferences;
import com.elnorix.dorvivik.dispatch.JunkCleaner;
import com.elnorix.dorvivik.util.AppContextUtils;
import com.elnorix.dorvivik.util.CallbackHandler;
import com.elnorix.dorvivik.util.SizeFormatter;
import com.elnorix.dorvivik.views.CleanLoadingLayout;
import com.elnorix.dorvivik.views.SizeEvaluator;

import java.io.File;
import java.util.List;

public class CleanLoadingFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "j";
    /**
     * Set from the host Context in onAttach, and every use below checks it for null first.
     */
    private OrganizerProgressCallback listener;
    private ConstraintLayout loadingContainer;
    private ConstraintLayout contentContainer;
    private LottieAnimationView lottieView;
    private TextView trashUnitText;
    private TextView trashSizeText;
    private ExpandableListView resultListView;
    private ExpandableCleanAdapter resultAdapter;
    private List<JunkGroup> resultGroups;
    private Button cleanButton;
    private View fragmentView;
    private CleanLoadingLayout loadingLayout;
    /**
     * Animator of the latest tick, replaced on each tick. Once any tick has run it is non-null,
     * and onCategories uses that to choose an animated finish.
     */
    private ValueAnimator sizeAnimator;
    private CallbackHandler handler = new CallbackHandler();
    /**
     * While the scan runs this is the sum of bytes reported by it. applyCategories then resets it
     * to the sum of checked files, and the check callbacks adjust it after that.
     */
    private long totalSize = 0;
    /**
     * The last size the tick animator drew, so each tick starts where the previous one stopped
     * instead of jumping back.
     */
    private long displaySize = 0;
    /**
     * Tick counter shown as bar progress, held at 90 until the scan ends.
     */
    private int progress = 0;
    /**
     * Reposts itself every 200 ms, so one pass is one tick. For example, after 90 ticks (about 18
     * s) the bar stays at 90 while the size keeps easing toward totalSize. The loop ends only
     * through handler.removeCallbacksAndMessages.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Listeners are dropped before cancelling so the old animator cannot write a stale
            // value once the new one starts.
            if (sizeAnimator != null) {
                sizeAnimator.removeAllUpdateListeners();
                sizeAnimator.cancel();
            }
            sizeAnimator = ValueAnimator.ofObject(new SizeEvaluator(), displaySize, totalSize);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    long value = (long) animator.getAnimatedValue();
                    loadingLayout.setText(value);
                    displaySize = value;
                }
            });
            progress++;
            if (progress >= 90) {
                progress = 90;
            }
            loadingLayout.setProgress(progress);
            sizeAnimator.setDuration(200);
            sizeAnimator.start();
            handler.postDelayed(progressRunnable, 200);
        }
    };
    private JunkCleaner.ScanCallback scanListener = new JunkCleaner.ScanCallback() {

        @Override
        public void onSizeUpdated(long size) {
            Logger.log(new Object[]{TAG, "publishSize: size=" + size});
            totalSize += size;
        }

        @Override
        public void onCategory(JunkGroup item) {
            // Skips all view work once the fragment is no longer added to its activity.
            if (!isAdded()) {
                return;
            }
            Logger.logWithTag(TAG, new Object[]{"onNext, currThread=" + Thread.currentThread().getName()});
            loadingContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            // Maps each group name to the index markScanned takes. Any other name throws
            // IllegalArgumentException, so a new JunkGroup name needs a case here.
            switch (item.getName()) {
                case "app_cache":
                    loadingLayout.markScanned(activity, 1);
                    break;
                case "redisual":
                    loadingLayout.markScanned(activity, 3);
                    break;
                case "big_file":
                    loadingLayout.markScanned(activity, 4);
                    break;
                case "apk":
                    loadingLayout.markScanned(activity, 2);
                    break;
                case "ad":
                    loadingLayout.markScanned(activity, 0);
                    break;
                default:
                    throw new IllegalArgumentException("unknown type.");
            }
        }

        @Override
        public void onStatus(final String path) {
            // Clears every pending message first so repeated status calls never stack parallel
            // tick loops; the loop then restarts with an immediate tick.
            handler.removeCallbacksAndMessages(null);
            handler.post(progressRunnable);
            // The view changes also go through the handler, queued behind the tick.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingContainer.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setScanPath(path);
                }
            });
        }

        /**
         * 加载完毕
         */
        @Override
        public void onCategories(List<JunkGroup> categories) {
            if (!isAdded()) {
                // The scan is over, so the progress loop stops here too.
                handler.removeCallbacksAndMessages(null);
                return;
            }
            Logger.logWithTag(TAG, new Object[]{"onNext, currThread=" + Thread.currentThread().getName()});
            loadingContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            // A null or empty result stops the loop and ends as nothing boosted without building
            // the result list.
            if (categories == null || categories.isEmpty()) {
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onResult(R.string.boosted_nothing);
                }
            } else {
                resultGroups = categories;
                // A non-null field means at least one tick ran, so the shown values are
                // mid-animation and get eased to their end. Otherwise finishLoading applies them
                // at once.
                if (sizeAnimator != null) {
                    sizeAnimator.removeAllUpdateListeners();
                    sizeAnimator.cancel();
                    animateToTotal();
                } else {
                    finishLoading();
                }
            }
        }

        // Plays the size from displaySize to totalSize and the bar from progress to 100 together
        // in 200 ms, then calls finishLoading. For example, progress 42 and displaySize 1,000
        // against totalSize 5,000 both reach their ends at the same moment. The local sizeAnimator
        // shadows the field and does not update displaySize.
        private void animateToTotal() {
            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator sizeAnimator = ValueAnimator.ofObject(new SizeEvaluator(), displaySize, totalSize);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    long value = (long) animation.getAnimatedValue();
                    loadingLayout.setText(value);
                }
            });
            ValueAnimator progressAnimator = ValueAnimator.ofInt(progress, 100);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    loadingLayout.setProgress(value);
                }
            });
            animatorSet.setDuration(200);
            animatorSet.playTogether(sizeAnimator, progressAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finishLoading();
                }
            });
            animatorSet.start();
        }

        // Shows the scan total first; applyCategories then replaces totalSize with the
        // checked-only sum and builds the list. Removing the handler callbacks last also drops any
        // tick queued during the end animation.
        private void finishLoading() {
            loadingLayout.setProgress(100.0F);
            loadingLayout.setText(totalSize);
            loadingLayout.markAllScanned(activity);
            if (sizeAnimator != null) {
                sizeAnimator.removeAllUpdateListeners();
                sizeAnimator.cancel();
            }
            applyCategories(resultGroups);
            handler.removeCallbacksAndMessages(null);
        }
    };

    /**
     * Needs the result views found by inflateResultView. The number and the unit from
     * formatSizeParts go to separate views, while the button label embeds the whole formatSize
     * string.
     */
    private void updateSizeText(long size) {
        Pair<String, String> sizes = SizeFormatter.formatSizeParts(size);
        trashSizeText.setText(sizes.first);
        trashUnitText.setText(sizes.second);
        cleanButton.setText(getString(R.string.onekey_clean, SizeFormatter.formatSize(size)));
    }

    /**
     * Finds only the loading-phase views; the result views live inside the ViewStub and are looked
     * up after it is inflated.
     */
    private void findViews(View view) {
        loadingLayout = view.findViewById(R.id.cleanloadinglayout);
        loadingContainer = view.findViewById(R.id.cl_clean_loading);
        lottieView = view.findViewById(R.id.lav_clean_loading);
        contentContainer = view.findViewById(R.id.cl_clean_content);
    }

    /**
     * The sign follows isChecked at call time. A checked 5,000-byte file raises totalSize by
     * 5,000, and an unchecked one lowers it by 5,000.
     */
    private void accumulateItemSize(JunkFile junkFile) {
        if (junkFile.isChecked()) {
            // 选中状态
            totalSize += junkFile.getCacheSize();
        } else {
            // 非选中状态
            totalSize -= junkFile.getCacheSize();
        }
    }

    /**
     * totalSize counts checked files, while allFilesSize counts every file. Groups whose files all
     * have size 0 still end as "nothing boosted".
     */
    private void applyCategories(List<JunkGroup> categories) {
        // Drops the scan-reported sum. For example, one checked file of 300 and one unchecked file
        // of 200 give totalSize 300 and allFilesSize 500.
        totalSize = 0;
        // 系统默认选中清理项
        long allFilesSize = 0;
        for (JunkGroup category : categories) {
            for (JunkFile junkFile : category.getFiles()) {
                if (junkFile.isChecked()) {
                    totalSize += junkFile.getCacheSize();
                }
                allFilesSize += junkFile.getCacheSize();
            }
        }
        // 是否有清理项，确定是否进行事件通知
        if (allFilesSize > 0) {
            activity.setStatusBarColor(R.color.colorAccent);
            inflateResultView();
            showResults(categories, totalSize);
        } else {
            if (listener != null) {
                listener.onResult(R.string.boosted_nothing);
            }
        }
    }

    /**
     * State 0 subtracts every file's size; any other state adds only the files not yet checked.
     * This must run before selectItems, which sets the flags the else branch reads. Run
     * afterwards, no file would be unchecked and nothing would be added.
     */
    private void adjustTotalForItems(List<JunkFile> items, int state) {
        if (state == 0) {
            for (JunkFile junkFile : items) {
                totalSize -= junkFile.getCacheSize();
            }
        } else {
            for (JunkFile junkFile : items) {
                if (!junkFile.isChecked()) {
                    totalSize += junkFile.getCacheSize();
                }
            }
        }
    }

    /**
     * The parameter shadows the field, so the listeners below read
     * CleanLoadingFragment.this.totalSize to see later changes. Any exception is only logged, and
     * whatever was set up before it stays in place.
     */
    private void showResults(final List<JunkGroup> categories, long totalSize) {
        try {
            updateSizeText(totalSize);
            resultAdapter = new ExpandableCleanAdapter(activity, categories);
            resultListView.setAdapter(resultAdapter);
            //展开所有group
            int size = resultGroups.size();
            for (int i = 0; i < size; i++) {
                resultListView.expandGroup(i);
            }
            resultListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    JunkGroup junkGroup = resultGroups.get(groupPosition);
                    JunkFile junkFile = junkGroup.getFiles().get(childPosition);
                    List<File> files = junkFile.getFileList();
                    StringBuilder sb = new StringBuilder();
                    sb.append(activity.getString(R.string.path)).append("\n");
                    // A single file prints as a bare path. Several files print numbered, one per
                    // line, with no trailing newline: two files give 1./a followed by 2./b on the
                    // next line.
                    for (int i = 0; i < files.size(); i++) {
                        if (i == 0 && i == files.size() - 1) {
                            sb.append(files.get(i).getAbsolutePath());
                        } else if (i == files.size() - 1) {
                            sb.append(i + 1).append(".").append(files.get(i).getAbsolutePath());
                        } else {
                            sb.append(i + 1).append(".").append(files.get(i).getAbsolutePath()).append("\n");
                        }
                    }
                    // The path text is built first, but the dialog opens only while the fragment
                    // is visible. Returning false leaves the click unhandled.
                    if (!isVisible()) {
                        return false;
                    }

                    View tipLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_path_content, null);
                    View titleLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_path_title, null);
                    TextView tipTv = tipLayout.findViewById(R.id.tv_path);
                    TextView titleTv = titleLayout.findViewById(R.id.tv_title);
                    tipTv.setText(sb.toString());
                    titleTv.setText(junkFile.getFileName());


                    new AlertDialog.Builder(activity)
                            .setCustomTitle(titleLayout)
                            .setView(tipLayout)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return true;
                }
            });
            // 垃圾合计，选中某一项
            resultAdapter.setOnItemCheckListener(new ExpandableCleanAdapter.OnItemCheckListener() {
                @Override
                public void onGroupChecked(JunkGroup junkGroup) {
                    // 计算垃圾询情大小
                    List<JunkFile> files = junkGroup.getFiles();
                    // getCheckState picks clear-all (state 0) or check-all for the whole group.
                    // The adjust, select, refresh and text steps must keep this order.
                    int state = resultAdapter.getCheckState(files);
                    adjustTotalForItems(files, state);
                    selectItems(files, state);
                    resultAdapter.notifyDataSetChanged();
                    // 更新大小
                    updateSizeText(CleanLoadingFragment.this.totalSize);
                }

                @Override
                public void onChildChecked(JunkFile junkFile) {
                    // Adds or removes just this file's size, based on its current flag.
                    accumulateItemSize(junkFile);
                    resultAdapter.notifyDataSetChanged();
                    updateSizeText(CleanLoadingFragment.this.totalSize);
                }
            });
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * State 0 clears every flag; otherwise the unchecked files become checked, matching the
     * branches of adjustTotalForItems.
     */
    private void selectItems(List<JunkFile> items, int state) {
        if (state == 0) {
            for (JunkFile junkFile : items) {
                junkFile.setChecked(false);
            }
        } else {
            for (JunkFile junkFile : items) {
                if (!junkFile.isChecked()) {
                    junkFile.setChecked(true);
                }
            }
        }
    }

    private void postResizeLottie() {
        // Posted to the container's queue, so the resize runs after onActivityCreated returns
        // rather than inside it.
        loadingContainer.post(() -> resizeLottieView());
    }

    private void inflateResultView() {
        // The stub is found only before its first inflation, because inflating replaces it in the
        // hierarchy. Later calls log and keep the views found the first time.
        ViewStub viewStub = fragmentView.findViewById(R.id.viewStub);
        if (viewStub == null) {
            Logger.log(new Object[]{TAG, "ViewStub已经inflate()过了"});
        } else {
            viewStub.inflate();
            View view = fragmentView.findViewById(R.id.newId);
            trashSizeText = view.findViewById(R.id.tv_clean_load_result_trash_size);
            resultListView = view.findViewById(R.id.expandablelistview_clean_load_result);
            trashUnitText = view.findViewById(R.id.tv_clean_load_result_trash_unit);
            cleanButton = view.findViewById(R.id.btn_clean_load_result_clean);
            cleanButton.setOnClickListener(this);
        }
    }

    /**
     * Sizes the animation to two thirds of the screen's width and height, e.g. a 1080 by 1920
     * screen gives 720 by 1280, then starts playback.
     */
    private void resizeLottieView() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lottieView.getLayoutParams();
        layoutParams.width = DimensionUtils.getScreenWidth(AppContextUtils.getAppContext()) * 2 / 3;
        layoutParams.height = DimensionUtils.getScreenHeight(AppContextUtils.getAppContext()) * 2 / 3;
        lottieView.setLayoutParams(layoutParams);
        lottieView.playAnimation();
    }

    private void showNothingBoosted() {
        if (listener != null) {
            listener.onResult(R.string.boosted_nothing);
        }
    }

    @Override
    protected String getPageName() {
        return "CleanLoadingFragment";
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_clean_loading, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentView = view;
        // Keeps the root so inflateResultView can find the stub later.
        findViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!isAdded()) {
            return;
        }

        // Starts in loading mode, and the first scan callback switches to content.
        loadingContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        postResizeLottie();

        // A scan starts only when Preferences.isIntervalElapsed reports two minutes since
        // "last_clean_time". Otherwise "nothing boosted" is shown after 2 s.
        if (Preferences.isIntervalElapsed("last_clean_time", 120000L)) {
            // The total is reset because onSizeUpdated adds to it.
            totalSize = 0;
            JunkCleaner.getInstance().scanJunk(scanListener);
        } else {
            loadingContainer.postDelayed(() -> showNothingBoosted(), 2000);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement OrganizerProgressCallback, or this cast throws
        // ClassCastException.
        listener = (OrganizerProgressCallback) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_clean_load_result_clean) {
            // Zero checked bytes means there is nothing to clean, so it reports an empty result.
            // The clean time is saved only when a clean goes ahead, and that time gates the next
            // scan in onActivityCreated.
            if (totalSize == 0) {
                if (listener != null) {
                    listener.onResult(R.string.boosted_nothing);
                }
            } else {
                // 记录本次清理时间
                Preferences.saveCurrentTime("last_clean_time");
                // Passes the adapter's groups, with their current check flags, on to the cleaning
                // step.
                JunkCleaner.getInstance().setCategories(resultAdapter.getGroupList());

                if (listener != null) {
                    listener.onProgressFinished();
                }
            }
        }
    }
}
