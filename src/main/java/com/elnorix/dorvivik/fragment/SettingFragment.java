/*
 * Settings page. One click handler serves the rate, update and about entries, and a notification
 * toggle is bound to NotificationHelper. On every resume, counters replay for days since install
 * and for the total cleaned size stored in Prefs. The update entry compares the installed version
 * code with update info held by the hosting MainActivity. showBadge is public so other code can
 * pass a badge message.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.activity.AboutusActivity;
import com.elnorix.dorvivik.activity.MainActivity;
import com.elnorix.dorvivik.bean.UpdateNewInfo;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.dialog.RateDialog;
import com.elnorix.dorvivik.util.AppUtils;
import com.elnorix.dorvivik.util.NotificationHelper;
import com.elnorix.dorvivik.util.SizeFormatter;
import com.elnorix.dorvivik.views.MySettingView;
import com.elnorix.dorvivik.views.SizeEvaluator;

import es.dmoral.toasty.Toasty;
import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class SettingFragment extends BaseFragment
        implements View.OnClickListener {

    private TextView dayText;
    private TextView memSizeText;
    private TextView memUnitText;
    private MySettingView rateUsView;
    private AnimatorSet animatorSet;
    private MySettingView privacyPolicyView;
    private RelativeLayout updateLayout;
    private MySettingView aboutUsView;
    private ImageView redMsgImage;
    /**
     * Null until showBadge is first called. Each call builds a new QBadgeView.
     */
    private Badge badgeView = null;
    private MySettingView notificationToggle;

    private void initViews(View view) {
        dayText = view.findViewById(R.id.text_day);
        memSizeText = view.findViewById(R.id.text_mem_size);
        memUnitText = view.findViewById(R.id.text_mem_unit);

        rateUsView = view.findViewById(R.id.tv_setting_rateus);
        rateUsView.setOnClickListener(this);

        privacyPolicyView = view.findViewById(R.id.tv_setting_privacypolicy);
        privacyPolicyView.setOnClickListener(this);

        updateLayout = view.findViewById(R.id.tv_setting_update);
        redMsgImage =view.findViewById(R.id.tv_redMsg);
        updateLayout.setOnClickListener(this);

        aboutUsView = view.findViewById(R.id.tv_setting_aboutus);
        aboutUsView.setOnClickListener(this);

        notificationToggle =view.findViewById(R.id.setting_notification_toggle);
        // The toggle starts from NotificationHelper's stored state, and changes go back through
        // setResidentEnabled with the host activity.
        notificationToggle.setChecked(NotificationHelper.isResidentEnabled());
        notificationToggle.setCheckListener(new MySettingView.CheckListener() {
            @Override
            public void onCheckedChange(boolean checked) {
                NotificationHelper.setResidentEnabled(activity, checked);
            }
        });
    }

    // Enlarges the text from the start up to the last plainSuffixLength characters.
    private void setSizedText(TextView textView, String string, int plainSuffixLength) {
        SpannableString ss = new SpannableString(string);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(54);
        // The span covers characters 0 to length - plainSuffixLength, so plainSuffixLength must
        // be between 0 and the string length. AbsoluteSizeSpan(54) is in pixels. With
        // plainSuffixLength 0 the whole string is enlarged.
        ss.setSpan(span, 0, string.length() - plainSuffixLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(ss);
    }

    /**
     * The arguments bundle stays empty, and this class reads no arguments.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "SettingFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    /**
     * Builds the badge view from the host activity. An empty or null message shows the text "new"
     * instead.
     */
    public void showBadge(String message){
        badgeView = new QBadgeView(activity)
                .b(Gravity.END | Gravity.CENTER_VERTICAL)
                .a(false)
                .a(redMsgImage);
        if(TextUtils.isEmpty(message)){
            badgeView.a("new");
        } else {
            badgeView.a(message);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays from zero each time the page resumes, not only on first display.
        startAnimations();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. An id with no case does nothing.
        switch (view.getId()) {
            case R.id.tv_setting_rateus:
                new RateDialog(activity).show();
                break;
            case R.id.tv_setting_update:
                checkForUpdate();
                break;
            case R.id.tv_setting_aboutus:
                AboutusActivity.start(activity);
                break;
        }
    }

    private void checkForUpdate() {
        // The cast requires the host to be MainActivity, which holds the update info. Any other
        // host throws ClassCastException.
        MainActivity mainActivity = (MainActivity) activity;
        UpdateNewInfo updateInfo = mainActivity.getUpdateInfo();
        if (updateInfo == null) {
            Toasty.b(activity, getString(R.string.latest_version)).show();
            return;
        }

        // Example: installed code 12 and offered code 12 give the latest-version toast. Only 12
        // against 13 continues.
        int localVersionCode = AppUtils.getVersionCode(activity,activity.getPackageName());
        int newVersionCode = updateInfo.getCode();
        if (localVersionCode >= newVersionCode) {
            Toasty.b(activity, getString(R.string.latest_version)).show();
            return;
        }

        // Reached only when the offered version code is higher than the installed one.
        AppUtils.rateApp(activity);
    }

    private void startAnimations() {
        animatorSet = new AnimatorSet();

        // Counts up in ints from 0 to the number of days since install.
        ValueAnimator dayAnimator = ValueAnimator.ofInt(0, AppUtils.getDaysSinceInstall(activity));
        dayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skips updates once the fragment is no longer added, so no text is set for a page
                // that has left.
                if (isAdded()) {
                    int value = (int) animation.getAnimatedValue();
                    String origin = activity.getString(R.string.settings_days, value);
                    // The plain suffix is everything except the number's digits, so the span
                    // covers the first digits-length characters. For example, value 12 in a
                    // 10-character string gives suffix 8, and characters 0 to 2 are enlarged. The
                    // enlarged part is the number only when the number starts the string.
                    setSizedText(dayText, origin, origin.length() - String.valueOf(value).length());
                }
            }
        });

        // Defaults to 0 when nothing is stored, in which case the counter stays at 0.
        long totalSize = Prefs.getInstance().getLong("com.elnorix.dorvivik.key_total_clean_size", 0L);
        // The listener casts each value to long, so SizeEvaluator must yield Long values here.
        ValueAnimator totalAnimator = ValueAnimator.ofObject(new SizeEvaluator(), 0L, totalSize);
        totalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isAdded()) {
                    long value = (long) animation.getAnimatedValue();
                    Pair<String, String> sizeParts = SizeFormatter.formatSizeParts(value);
                    // Suffix 0 enlarges the whole number part, and the unit goes plainly into its
                    // own view.
                    setSizedText(memSizeText, sizeParts.first, 0);
                    memUnitText.setText(sizeParts.second);
                }
            }
        });

        // The set's duration overrides both children's, so both counters run side by side for one
        // second.
        animatorSet.setDuration(1000);
        animatorSet.playTogether(dayAnimator, totalAnimator);
        animatorSet.start();
    }

}
