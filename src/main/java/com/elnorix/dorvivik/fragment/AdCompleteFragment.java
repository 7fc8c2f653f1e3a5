/*
 * Shows a completion screen after a feature activity finishes: it plays a tick animation, shows a
 * hint text and offers one follow-up feature card. The source tag given to newInstance is stored
 * in the arguments, read back in onCreate, and then decides the card, the status image, the
 * toolbar colour and the page name. onViewCreated builds all seven cards but adds only the one
 * that matches the tag. If the inherited rootView is set, it is moved into the card container.
 * Clicking the card reads its view tag, starts the matching activity and finishes the host
 * activity.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.activity.BatterySaverActivity;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.activity.CleanActivity;
import com.elnorix.dorvivik.activity.CpuCoolerActivity;
import com.elnorix.dorvivik.activity.NotificationOrganizerActivity;
import com.elnorix.dorvivik.activity.PhotoActivity;
import com.elnorix.dorvivik.activity.VideoActivity;
import com.elnorix.dorvivik.clearlib.util.MemoryUtils;
import com.elnorix.dorvivik.common.DimensionUtils;
import com.elnorix.dorvivik.util.AppContextUtils;
import com.elnorix.dorvivik.util.StatusBarUtils;
import com.elnorix.dorvivik.views.FunctionItemView;

public class AdCompleteFragment extends BaseFragment implements View.OnClickListener {

    private CardView adContainer;
    private LinearLayout functionContainer;
    private FunctionItemView autoCleanItem;
    private FunctionItemView autoBoostItem;
    private FunctionItemView autoCpuItem;
    private FunctionItemView autoPowerItem;
    private FunctionItemView autoPhotoItem;
    private FunctionItemView autoVideoItem;
    private FunctionItemView autoNotificationItem;
    private LottieAnimationView animationView;
    private ImageView statusImage;
    private TextView hintView;

    /**
     * Read from the arguments in onCreate and null without them; then addItemForTag adds no card,
     * applyToolbarColor does nothing and the page name ends in "null".
     */
    private String sourceTag;
    /**
     * Only read once, in onViewCreated, so setHintText must be called before the view is created;
     * a later call does not change hintView.
     */
    private String hintText;

    /**
     * The key written here is the one onCreate reads back, so the two strings must stay identical.
     */
    public static AdCompleteFragment newInstance(String tag) {
        Bundle args = new Bundle();
        args.putString("com.elnorix.dorvivik.args_tag", tag);
        AdCompleteFragment fragment = new AdCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps the source screen to the next suggested feature: Clean to boost, Boost to notification
     * cleaning, CpuCooler to clean, BatterySaver to CPU, "VideoActivity" to photos,
     * NotificationOrganizer to video and "PhotoActivity" to battery saver. For example, sourceTag
     * equal to BoostActivity.TAG adds only autoNotificationItem and sets image xb. Only the first
     * three branches set statusImage; the other branches keep whatever the layout gives it.
     * Clearing the container first keeps it to at most one card if this runs again.
     */
    private void addItemForTag(View view) {
        functionContainer.removeAllViews();
        if (TextUtils.equals(sourceTag, CleanActivity.TAG)) {
            functionContainer.addView(autoBoostItem, createItemParams());
            statusImage.setImageResource(R.drawable.fs);
        } else if (TextUtils.equals(sourceTag, BoostActivity.TAG)) {
            functionContainer.addView(autoNotificationItem, createItemParams());
            statusImage.setImageResource(R.drawable.xb);
        } else if (TextUtils.equals(sourceTag, CpuCoolerActivity.TAG)) {
            functionContainer.addView(autoCleanItem, createItemParams());
            statusImage.setImageResource(R.drawable.xs);
        } else if (TextUtils.equals(sourceTag, BatterySaverActivity.TAG)) {
            functionContainer.addView(autoCpuItem, createItemParams());
        } else if (TextUtils.equals(sourceTag, "VideoActivity")) {
            functionContainer.addView(autoPhotoItem, createItemParams());
        } else if (TextUtils.equals(sourceTag, NotificationOrganizerActivity.TAG)) {
            functionContainer.addView(autoVideoItem, createItemParams());
        } else if (TextUtils.equals(sourceTag, "PhotoActivity")) {
            functionContainer.addView(autoPowerItem, createItemParams());
        }
    }

    /**
     * Each card's view tag is the key string that onClick compares against, so a key changed here
     * must change there too. It needs the inherited activity field to be set, because every card
     * is built with it as its context.
     */
    private void createItems() {
        autoCleanItem = new FunctionItemView(activity);
        autoCleanItem.setTag("com.elnorix.dorvivik.key_auto_clean_enabled");
        autoCleanItem.setOnClickListener(this);
        autoCleanItem.setData(new FunctionItemView.ItemInfo(R.color.complete_auto_clean,
                R.string.complete_auto_clean_title, R.string.complete_auto_clean_desc,
                R.string.complete_auto_clean_action, R.drawable.complete_auto_clean));

        autoBoostItem = new FunctionItemView(activity);
        autoBoostItem.setTag("com.elnorix.dorvivik.key_auto_boost_enabled");
        autoBoostItem.setOnClickListener(this);
        autoBoostItem.setData(new FunctionItemView.ItemInfo(R.color.complete_auto_boost,
                R.string.complete_auto_boost_title, R.string.complete_auto_boost_desc,
                R.string.complete_auto_boost_action, R.drawable.complete_auto_boost));

        autoCpuItem = new FunctionItemView(activity);
        autoCpuItem.setTag("com.elnorix.dorvivik.key_auto_cpu_enabled");
        autoCpuItem.setOnClickListener(this);
        autoCpuItem.setData(new FunctionItemView.ItemInfo(R.color.complete_auto_clean,
                R.string.cpu_cooler, R.string.complete_auto_cpu_desc,
                R.string.complete_auto_cpu_action, R.drawable.complete_auto_cpu));

        autoPowerItem = new FunctionItemView(activity);
        autoPowerItem.setTag("com.elnorix.dorvivik.key_auto_low_power_enabled");
        autoPowerItem.setOnClickListener(this);
        autoPowerItem.setData(new FunctionItemView.ItemInfo(R.color.complete_auto_clean,
                R.string.battery_saver, R.string.complete_auto_battery_desc,
                R.string.complete_auto_battery_action, R.drawable.complete_auto_battery));

        autoPhotoItem = new FunctionItemView(activity);
        autoPhotoItem.setTag("com.elnorix.dorvivik.key_auto_photo_enabled");
        autoPhotoItem.setOnClickListener(this);
        autoPhotoItem.setData(new FunctionItemView.ItemInfo(R.color.complete_auto_boost,
                R.string.dup_photos, R.string.complete_auto_similar_photo_desc,
                R.string.complete_auto_similar_photo_action, R.drawable.complete_auto_similar_photo));

        autoVideoItem = new FunctionItemView(activity);
        autoVideoItem.setTag("com.elnorix.dorvivik.key_auto_video_enabled");
        autoVideoItem.setOnClickListener(this);
        autoVideoItem.setData(new FunctionItemView.ItemInfo(R.color.complete_auto_clean,
                R.string.video_manager, R.string.complete_auto_video_manager_desc,
                R.string.complete_auto_video_manager_action, R.drawable.complete_auto_video));

        autoNotificationItem = new FunctionItemView(activity);
        autoNotificationItem.setTag("com.elnorix.dorvivik.key_auto_clean_notification_enabled");
        autoNotificationItem.setOnClickListener(this);
        autoNotificationItem.setData(new FunctionItemView.ItemInfo(R.color.complete_auto_clean,
                R.string.complete_auto_clean_notification_title,
                R.string.complete_auto_clean_notification_desc,
                R.string.complete_auto_clean_notification_action,
                R.drawable.complete_auto_clean_notification));
    }

    /**
     * Runs only for the battery saver source. It recolours the host activity's toolbar and status
     * bar with colorPrimary, and it assumes the host layout contains R.id.toolbar, because a
     * missing view would make setBackgroundColor fail on null.
     */
    private void applyToolbarColor() {
        if (TextUtils.equals(sourceTag,BatterySaverActivity.TAG)) {

            int color = getActivity().getResources().getColor(R.color.colorPrimary);
            View toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(color);
            StatusBarUtils.setStatusBarColor(getActivity(),color);

        }
    }

    @NonNull
    private LinearLayout.LayoutParams createItemParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DimensionUtils.dpToPx(8, AppContextUtils.getAppContext());
        params.topMargin = DimensionUtils.dpToPx(8, AppContextUtils.getAppContext());
        params.rightMargin = DimensionUtils.dpToPx(8, AppContextUtils.getAppContext());
        params.bottomMargin = DimensionUtils.dpToPx(8, AppContextUtils.getAppContext());
        return params;
    }

    @Override
    protected String getPageName() {
        // For example, a tag of "VideoActivity" gives "CommonAdCompleteFragment_VideoActivity".
        return "CommonAdCompleteFragment_" + sourceTag;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public void onClick(View v) {
        // The tag is the key string set in createItems. A view with an unknown key starts nothing,
        // but the host is still finished below.
        String key = (String) v.getTag();
        if (TextUtils.equals(key,"com.elnorix.dorvivik.key_auto_clean_enabled")) {
            CleanActivity.start(activity, "result_block_clean");
        } else if (TextUtils.equals(key,"com.elnorix.dorvivik.key_auto_boost_enabled")) {
            BoostActivity.start(activity, MemoryUtils.getUsedPercent(), "result_block_boost");
        } else if (TextUtils.equals(key,"com.elnorix.dorvivik.key_auto_low_power_enabled")) {
            BatterySaverActivity.start(activity, "result_block_battery_saver");
        } else if (TextUtils.equals(key,"com.elnorix.dorvivik.key_auto_clean_notification_enabled")) {
            NotificationOrganizerActivity.start(activity, "result_block_notification_cleaner");
        } else if (TextUtils.equals(key,"com.elnorix.dorvivik.key_auto_cpu_enabled")) {
            CpuCoolerActivity.start(activity, "result_block_cpu_cooler");
        } else if (TextUtils.equals(key,"com.elnorix.dorvivik.key_auto_video_enabled")) {
            VideoActivity.start(activity, "result_block_video");
        } else if (TextUtils.equals(key,"com.elnorix.dorvivik.key_auto_photo_enabled")) {
            PhotoActivity.start(activity, "result_block_similar_photo");
        }
        // Closes the completion screen after any click, so the launched feature replaces it rather
        // than stacking on it.
        activity.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sourceTag = getArguments().getString("com.elnorix.dorvivik.args_tag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean_ad_complete, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Acts on the host activity's toolbar, not on this fragment's view, so it does not depend
        // on the lookups below.
        applyToolbarColor();

        adContainer = view.findViewById(R.id.llAdContainer);
        functionContainer = view.findViewById(R.id.llFunctionContainer);
        animationView = view.findViewById(R.id.lottie_animation_view);
        statusImage =view.findViewById(R.id.aaa);

        // Animates the card when addItemForTag adds it to the container.
        LayoutTransition transition = new LayoutTransition();
        functionContainer.setLayoutTransition(transition);

        // addItemForTag adds the card fields to the container, so they must be built first;
        // addView rejects a null child.
        createItems();
        addItemForTag(view);

        hintView = view.findViewById(R.id.tvHint);
        // A null hintText makes TextView show empty text.
        hintView.setText(hintText);

        // A view can have only one parent, and addView throws if the child is still attached, so
        // rootView is detached from any earlier container before it becomes the only child of
        // adContainer.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            adContainer.removeAllViews();
            adContainer.addView(rootView);
        }

        // Plays the raw tick animation at three times its normal speed each time the view is
        // created.
        animationView.setAnimation(R.raw.tick);
        animationView.setSpeed(3);
        animationView.playAnimation();
    }
}
