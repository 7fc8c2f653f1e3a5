/*
 * Shows the memory-boost scan page: a Lottie loading view and rotating circle images play while
 * AppBoostManager reports running apps, then a collapsed header, the freed-size total, the app
 * count and a list of apps replace them. onAttach takes the host as a ProgressCallback, onCreate
 * reads the progress argument, onViewCreated binds the views and onActivityCreated builds the UI
 * and starts the scan, and each of these steps uses what the one before it set up. appList is
 * shared with RunningAppAdapter, and totalSize holds both the figure shown and the value the boost
 * button checks. The result leaves through onCompleted when there is nothing to boost, or through
 * onFinish when the user boosts.
 */
package com.elnorix.dorvivik.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.adapter.RunningAppAdapter;
import com.elnorix.dorvivik.bean.AppInfo2;
import com.elnorix.dorvivik.common.DimensionUtils;
import com.elnorix.dorvivik.common.Preferences;
import com.elnorix.dorvivik.dispatch.AppBoostManager;
import com.elnorix.dorvivik.util.AppContextUtils;
import com.elnorix.dorvivik.util.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public class BoostLoadingFragment extends BaseFragment implements View.OnClickListener {

    private ConstraintLayout loadingLayout;
    private RelativeLayout contentLayout;
    private LottieAnimationView loadingAnimation;
    private RecyclerView runningAppRecycler;
    private RelativeLayout headerLayout;
    private LinearLayout bottomLayout;
    /**
     * Shared by reference with RunningAppAdapter, so each change made here needs a matching notify
     * call on appAdapter before the list shows it.
     */
    private List<AppInfo2> appList = new ArrayList<>();
    private LinearLayout boostLayout;
    private LinearLayout countLayout;
    private LinearLayout layoutContainer;
    private TextView boostSizeText;
    private TextView appCountText;
    private Button boostButton;
    private TextView usedText;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;

    /**
     * Bytes to free. During the scan it is the sum of each newly listed app's size, and afterwards
     * the sum of the selected apps only; a value of zero makes the boost button end the page with
     * the nothing-boosted message.
     */
    private long totalSize = 0;
    private RunningAppAdapter appAdapter;

    private ProgressCallback listener;
    /**
     * Value passed through newInstance and shown as text in usedText; it stays 0 when no arguments
     * were set.
     */
    private int progress;
    private ImageView outerCircleView;
    private ImageView innerCircleView;
    private ImageView centerCircleView;

    /**
     * The value is packed into the arguments bundle, which Android keeps when it re-creates the
     * fragment; onCreate reads it back under the same key.
     */
    public static BoostLoadingFragment newInstance(final int progress) {
        final Bundle args = new Bundle();
        args.putInt("com.elnorix.dorvivik.args_progress", progress);
        final BoostLoadingFragment fragment = new BoostLoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "BoostLoadingFragment";
    }

    /**
     * Apps are matched by label, so a repeat only raises the process count and refreshes that
     * row's text, without changing totalSize. A new app adds its size and goes to the top while
     * fewer than three are listed, and after that into position 1: arrivals A, B, C, D give [C, B,
     * A] and then [C, D, B, A].
     */
    private void addRunningApp(final AppInfo2 appInfo2) {
        // Another process of an app already listed only raises its process count
        for (int i = 0; i < appList.size(); i++) {
            final AppInfo2 info = appList.get(i);
            if (TextUtils.equals(info.getLabel(), appInfo2.getLabel())) {
                info.setProcessCount(info.getProcessCount() + 1);
                updateItemText(i, this.getString(R.string.running_process, info.getProcessCount()));
                return;
            }
        }

        totalSize += appInfo2.getSize();
        if (appList.size() < 3) {
            appList.add(0, appInfo2);
            appAdapter.notifyItemInserted(0);
        } else {
            appList.add(1, appInfo2);
            appAdapter.notifyItemInserted(1);
        }
    }

    /**
     * Rewrites the process text only on a row holder that is currently bound; for any other row
     * the lookup returns null and nothing is changed.
     */
    private void updateItemText(final int index, final String process) {
        final RecyclerView.ViewHolder viewHolder =
            runningAppRecycler.findViewHolderForAdapterPosition(index);
        if (viewHolder != null && viewHolder instanceof RunningAppAdapter.RunningAppViewHolder) {
            ((RunningAppAdapter.RunningAppViewHolder) viewHolder).processView.setText(process);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boost_loading, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
        @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(final View view) {
        loadingLayout = view.findViewById(R.id.cl_boost_loading);
        contentLayout = view.findViewById(R.id.rl_boost_content);
        loadingAnimation = view.findViewById(R.id.lav_boost_loading);
        runningAppRecycler = view.findViewById(R.id.rvRunningApp);

        appBarLayout = view.findViewById(R.id.appBarLayout);

        headerLayout = view.findViewById(R.id.rlHeader);
        boostLayout = view.findViewById(R.id.llBoost);
        countLayout = view.findViewById(R.id.llCount);
        layoutContainer = view.findViewById(R.id.ll_layout);

        boostSizeText = view.findViewById(R.id.tvBoostSize);
        appCountText = view.findViewById(R.id.tvAppCount);

        bottomLayout = view.findViewById(R.id.llBottom);
        boostButton = view.findViewById(R.id.btnBoost);

        usedText = view.findViewById(R.id.tvUsed);
        // progress was already read in onCreate, which runs before onViewCreated, so the argument
        // value is what gets shown here.
        usedText.setText(String.valueOf(progress));

        collapsingToolbar = view.findViewById(R.id.id_collapselayout);

        outerCircleView = view.findViewById(R.id.f_circle);
        innerCircleView = view.findViewById(R.id.i_circle);
        centerCircleView = view.findViewById(R.id.c_circle);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The UI is built only while the fragment is attached, because initUi uses the activity
        // and posts callbacks that reach the listener.
        if (isAdded()) {
            initUi();
        }
    }

    private void initUi() {
        // Queued with post, so resizeLoadingView runs on a later main-thread turn, after this
        // setup has finished.
        postLayoutAdjust();
        boostButton.setOnClickListener(this);
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        setupRecyclerView();
        // The loading view stays up until the first app arrives or the nothing-boosted path ends
        // the page.
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        // Scan again only when enough time has passed since the last boost
        if (Preferences.isIntervalElapsed("last_boost_time", 30000L)) {
            startCircleAnimations();
            loadRunningApps();
        } else {
            // With no scan, the page still waits 2 s on the loading view before reporting that
            // there is nothing to boost.
            loadingLayout.postDelayed(() -> {
                showNothingBoosted();
            }, 2000);
        }
    }

    private void postLayoutAdjust() {
        boostButton.post(() -> {
            resizeLoadingView();
        });
    }

    private void setupRecyclerView() {
        runningAppRecycler
            .setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        appAdapter = new RunningAppAdapter(activity, appList);
        // Each checkbox change recomputes totalSize from the selected apps and refreshes the size
        // text.
        appAdapter.setOnCheckedChangeListener((checked) -> {
            onSelectionChanged(checked);
        });
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
            DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(AppContextUtils.getAppContext().getResources().getDrawable(
            R.drawable.app_list_divider_shape));
        runningAppRecycler.addItemDecoration(dividerItemDecoration);

        final jp.wasabeef.recyclerview.a.b animator =
            new jp.wasabeef.recyclerview.a.b(new OvershootInterpolator(1));
        runningAppRecycler.setItemAnimator(animator);
        runningAppRecycler.getItemAnimator().setAddDuration(250L);
        runningAppRecycler.getItemAnimator().setRemoveDuration(500);
        runningAppRecycler.setNestedScrollingEnabled(false);
        runningAppRecycler.setAdapter(appAdapter);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.btnBoost) {
            // A totalSize of zero ends the page with the nothing-boosted message and stores no
            // boost time.
            if (totalSize == 0) {
                if (listener != null) {
                    listener.onCompleted(R.string.boosted_nothing);
                }
                return;
            }
            // Stores the time under the same key that isIntervalElapsed checks in initUi, then
            // hands the whole list to AppBoostManager.
            Preferences.saveCurrentTime("last_boost_time");
            AppBoostManager.getInstance().setApps(appList);

            // The background changes to the primary colour only when a listener is present to
            // receive onFinish.
            if (listener != null) {
                layoutContainer.
                    setBackgroundColor(ContextCompat.getColor(AppContextUtils.getAppContext(),
                        R.color.colorPrimary));
                listener.onFinish();
            }
        }
    }

    private void onSelectionChanged(final boolean isChecked) {
        updateTotalSize();
    }

    private void loadRunningApps() {
        // Reset so that sizes from a previous scan are not counted again.
        totalSize = 0;
        AppBoostManager.getInstance().loadApps(new AppBoostManager.AppCallback() {
            // Records whether onAppLoaded accepted at least one app; onAppsLoaded uses it to
            // choose between showing results and the nothing-boosted path.
            private boolean hasFoundApp = false;

            @Override
            public void onAppLoaded(final AppInfo2 appInfo2) {
                // Calls that come after detach, or with a null app, are dropped; the first
                // accepted app swaps the loading view for the content.
                if (isAdded() && appInfo2 != null) {
                    addRunningApp(appInfo2);
                    hasFoundApp = true;
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAppsLoaded(final List<AppInfo2> apps) {
                if (!isAdded()) {
                    return;
                }
                // The circle animations end whether or not any app was found.
                stopCircleAnimations();

                // If no app was accepted, the page reports nothing to boost after 2 s instead of
                // showing the empty content.
                if (!hasFoundApp) {
                    loadingLayout.postDelayed(() -> {
                        showNothingBoosted();
                    }, 2000);
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                activity.setStatusBarColor(R.color.colorAccent);
                layoutContainer.setBackgroundColor(ContextCompat.getColor(AppContextUtils.getAppContext(),
                    R.color.colorAccent));
                appBarLayout.setExpanded(false,true);
                boostLayout.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                collapsingToolbar.setVisibility(View.GONE);
                // At this point totalSize is the sum over every distinct app from onAppLoaded, not
                // only the selected ones.
                boostSizeText.setText(StorageHelper.formatFileSize(totalSize));
                appCountText.setText(String.valueOf(appList.size()));

                // A non-null final list replaces the one built from onAppLoaded, so the adapter
                // then shows exactly the delivered apps.
                if (apps != null) {
                    appList.clear();
                    appList.addAll(apps);
                    appCountText.setText(String.valueOf(appList.size()));
                    appAdapter.notifyDataSetChanged();
                    // Replaces that sum with the sum of the selected apps only, so the shown size
                    // and the button check follow the checkboxes.
                    updateTotalSize();
                } else if (appList == null || appList.isEmpty()) {
                    if (listener != null) {
                        listener.onCompleted(R.string.boosted_nothing);
                    }
                }
            }
        });
    }

    /**
     * The outer and inner circles use the same rotation resource and the center one uses another;
     * stopCircleAnimations clears all three when the scan finishes.
     */
    private void startCircleAnimations() {
        final Animation animationOuter = AnimationUtils
            .loadAnimation(AppContextUtils.getAppContext(), R.anim.rotate_point_circle);
        outerCircleView.setAnimation(animationOuter);

        final Animation animationInner = AnimationUtils
            .loadAnimation(AppContextUtils.getAppContext(), R.anim.rotate_point_circle);
        innerCircleView.setAnimation(animationInner);

        final Animation animationCenter = AnimationUtils
            .loadAnimation(AppContextUtils.getAppContext(), R.anim.rotate_semi_circle);
        centerCircleView.setAnimation(animationCenter);
    }

    private void stopCircleAnimations() {
        outerCircleView.clearAnimation();
        innerCircleView.clearAnimation();
        centerCircleView.clearAnimation();
    }

    /**
     * Sums the sizes of selected apps only: with apps of 100, 200 and 300 bytes and the middle one
     * unchecked, totalSize becomes 400.
     */
    private void updateTotalSize() {
        totalSize = 0;
        for (final AppInfo2 info : appList) {
            if (info.isSelected()) {
                totalSize += info.getSize();
            }
        }

        boostSizeText.setText(StorageHelper.formatFileSize(totalSize));
    }

    /**
     * Stretches the Lottie view to the full screen size before starting it; the cast holds only
     * while its parent is a ConstraintLayout.
     */
    private void resizeLoadingView() {
        final ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) loadingAnimation.getLayoutParams();

        layoutParams.width = DimensionUtils.getScreenWidth(AppContextUtils.getAppContext());
        layoutParams.height = DimensionUtils.getScreenHeight(AppContextUtils.getAppContext());

        loadingAnimation.setLayoutParams(layoutParams);

        loadingAnimation.playAnimation();
    }

    private void showNothingBoosted() {
        // Posted 2 s earlier, so the page may have left its host meanwhile.
        if (listener != null && isAdded()) {
            listener.onCompleted(R.string.boosted_nothing);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement ProgressCallback, or this cast throws
        // ClassCastException.
        listener = (ProgressCallback) context;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // Without arguments, progress stays 0.
            progress = args.getInt("com.elnorix.dorvivik.args_progress");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the Lottie playback that resizeLoadingView started, once the view goes away.
        if (loadingAnimation != null) {
            loadingAnimation.cancelAnimation();
        }
    }
}
