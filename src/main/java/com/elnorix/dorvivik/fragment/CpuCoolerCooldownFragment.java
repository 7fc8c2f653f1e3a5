/*
 * Spins a fan image as the CPU cooling stage and tells the host activity after a fixed five
 * seconds that this stage is over. The host must implement ScanFragmentListener, because onAttach
 * casts the context to it and a host that does not implement it throws a ClassCastException.
 * onViewCreated binds the fan before onActivityCreated starts the animation and queues the timer.
 * onDestroy cancels the animator and drops the listener, so a timer that fires late reaches no
 * one.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dorvivik.app.R;

public class CpuCoolerCooldownFragment extends BaseFragment {

    private ImageView fanView;
    /**
     * Kept in a field so onDestroy can cancel an animation that would otherwise repeat forever.
     */
    private ObjectAnimator fanAnimator;
    private ScanFragmentListener listener;

    private void bindViews(View view) {
        fanView = view.findViewById(R.id.iv_cpu_cooler_fan);
    }

    public static CpuCoolerCooldownFragment newInstance() {
        Bundle args = new Bundle();
        CpuCoolerCooldownFragment fragment = new CpuCoolerCooldownFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void startFanAnimation() {
        // Rotates from 0 to 360 degrees in 1000 ms, linear and restarting with no end, which is
        // one steady turn per second.
        fanAnimator = ObjectAnimator.ofFloat(fanView, "rotation", 0, 360);
        fanAnimator.setDuration(1000);
        fanAnimator.setRepeatMode(ObjectAnimator.RESTART);
        fanAnimator.setInterpolator(new LinearInterpolator());
        fanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        fanAnimator.start();
    }

    @Override
    protected String getPageName() {
        return "CpuCoolerCooldownFragment";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips starting the animation and the timer when the fragment is not attached to an
        // activity.
        if (isAdded()) {
            startFanAnimation();
            // Posting on fanView runs the callback on the main thread after 5000 ms, whatever
            // state the animation is in.
            fanView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCooldownFinished();
                    }
                }
            }, 5000L);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Holds the host as the listener that the delayed callback notifies.
        listener = (ScanFragmentListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cpu_cooler_cooldown, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAnimator(fanAnimator);
        // The 5 s callback may still be queued; with no listener it tells no one.
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, which needs fanView to be set.
        bindViews(view);
    }
}
