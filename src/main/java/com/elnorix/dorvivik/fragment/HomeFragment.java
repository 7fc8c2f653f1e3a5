/*
 * Builds the home screen: it shows total memory and the percentage in use, plays a looping
 * water-ball animation, and turns taps on five panels into launches of the clean, boost, CPU
 * cooler and battery saver activities. After inflation, initViews binds the views, registers this
 * fragment as their click listener and fills in the memory readout, and only then is the animation
 * started. updateMemoryInfo stores the used percentage in the percent field on view creation and
 * on each resume, and onClick passes that stored value to the boost activity.
 */
package com.elnorix.dorvivik.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.activity.BatterySaverActivity;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.activity.CleanActivity;
import com.elnorix.dorvivik.activity.CpuCoolerActivity;
import com.elnorix.dorvivik.clearlib.util.MemoryUtils;
import com.elnorix.dorvivik.util.SizeFormatter;

/**
 * Main landing page of the application.
 * <p>
 * Shows the current memory usage and the entry points to junk cleaning,
 * phone boost, CPU cooler and battery saver.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener{


    /**
     * create new instance of the fragment
     */
    public static HomeFragment newInstance() {
        // The arguments bundle is empty; attaching it makes getArguments return a non-null bundle
        // for this instance.
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);

        return fragment;
    }

    private LinearLayout junkFilesLayout;
    private LinearLayout boostLayout;
    
    private LinearLayout cpuLayout;
    private LinearLayout batteryLayout;

    private LinearLayout ramLayout;
    private TextView percentText;
    private TextView ramText;


    /**
     * Last used-memory percentage read by updateMemoryInfo; it is zero until the first read and is
     * what the boost activity receives on a tap.
     */
    private int percent = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu, so the host's menu callbacks
        // reach it.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because startWaterballAnimation uses the animation view that
        // initViews looks up.
        initViews(view);
        startWaterballAnimation();
    }

    private LottieAnimationView waterballAnimation;

    private void initViews(View view) {

         junkFilesLayout = view.findViewById(R.id.ll_junkfiles_layout);
        junkFilesLayout.setOnClickListener(this);
        boostLayout = view.findViewById(R.id.ll_phoneboost_layout);
         boostLayout.setOnClickListener(this);

        cpuLayout = view.findViewById(R.id.ll_cpu);
        cpuLayout.setOnClickListener(this);
        batteryLayout = view.findViewById(R.id.ll_battery);
        batteryLayout.setOnClickListener(this);

        ramLayout = view.findViewById(R.id.llRam);
        ramLayout.setOnClickListener(this);
        percentText = view.findViewById(R.id.tvPrecent);

        ramText = view.findViewById(R.id.tvRam);





        waterballAnimation = view.findViewById(R.id.lav_home_waterball);

        // The readout is filled here as soon as its views exist, and again in onResume.
        updateMemoryInfo();
    }

    private void startWaterballAnimation() {
        // Repeat count, image folder and animation resource are all set before playAnimation, so
        // playback starts with the looping setup already in place.
        waterballAnimation.setRepeatCount(LottieDrawable.INFINITE);
        waterballAnimation.setImageAssetsFolder("waterball_images/");
        waterballAnimation.setAnimation(R.raw.waterball);
        waterballAnimation.playAnimation();
    }

    private void updateMemoryInfo() {

        long total = MemoryUtils.getTotalMemory();
        percent = MemoryUtils.getUsedPercent();

        ramText.setText(getString(R.string.memory) +" "+ SizeFormatter.formatSize(total));


        StringBuilder sb = new StringBuilder();

        sb.append(percent+"% ");

        // Example: at 63 percent the builder holds "63% " (four characters), so start is 4 and the
        // span below covers only the appended used label.
        int start = sb.length();
        sb.append(getString(R.string.used));
        int end = sb.length();

        SpannableString spannableString = new SpannableString(sb.toString());
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        // The half-size span shrinks just the label; EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the span.
        spannableString.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        percentText.setText(spannableString);
    }




    @Override
    protected String getPageName() {
        return  "HomeFragment";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_junkfiles_layout:
                CleanActivity.start(activity,"home_clean");
                break;

            case R.id.ll_phoneboost_layout:
                BoostActivity.start(activity,percent,"home_boost");
                break;

            // Opens the same screen with the same stored percent as the boost panel; only the
            // source tag tells the two entry points apart.
            case R.id.llRam:
                BoostActivity.start(activity,percent,"home_top_boost");
                break;
            case R.id.ll_cpu:
                CpuCoolerActivity.start(activity,"home_cpu");
                break;
            case R.id.ll_battery:
                BatterySaverActivity.start(activity,"home_battery");
                break;
        }
    }

    public void onResume() {
        super.onResume();
        // Memory use can change while other screens are open, so the readout and the stored
        // percent are read again each time the page resumes.
        updateMemoryInfo();
    }
}
