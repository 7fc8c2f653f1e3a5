package com.elnorix.dorvivik.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvivik.app.R;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass that shows the
 * scanning animation and status while media files are scanned.
 */
public class MediaScanFragment extends BaseFragment{

    private TextView statusText;
    private LottieAnimationView scanAnimation;
    private ValueAnimator.AnimatorUpdateListener progressListener;

    private String scanTag;

    public MediaScanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // With no argument, scanTag stays null and getPageName reports VideoScanFragment.
            scanTag = getArguments().getString("args_media_scan_tag");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_media_scan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        scanAnimation = view.findViewById(R.id.lavScan);
        statusText = view.findViewById(R.id.tvStatus);

        // Kept in a field so the same instance can be passed to removeUpdateListener in
        // finishScanAnimation.
        progressListener = animation -> onScanProgress(animation);

        scanAnimation.addAnimatorUpdateListener(progressListener);
    }

    // loops the scanning part of the animation until the scan finishes
    private void onScanProgress(ValueAnimator animation) {
        // Past 76% of the animator, progress jumps back to 40%, so the range from 0.40 to 0.76
        // repeats.
        if(animation.getAnimatedFraction()>0.76f){
            scanAnimation.setProgress(0.40f);
        }
    }


    @Override
    protected String getPageName() {
        return TextUtils.equals(scanTag,"PhotoActivity")?"PhotoScanFragment":"VideoScanFragment";
    }

    public void setStatus(String status) {
        // Before the view exists a status is dropped, not stored.
        if(statusText!=null) {
            statusText.setText(status);
        }
    }

    public void finishScanAnimation() {
        if(scanAnimation!=null) {
            scanAnimation.removeUpdateListener(progressListener);
            // 0.77 is just beyond the 0.76 point that onScanProgress checks.
            scanAnimation.setProgress(0.77f);
        }
    }
}
