/*
 * Runs the battery-saving screen. Once the view is laid out, an intro scales in the counter and
 * the dotted rings. Then the rings spin and each listed app is force-stopped, one per second, on
 * an IO thread. Each stopped item's index comes back on the main thread, which updates the
 * counter, icon and name and plays two short animations. On completion a result string goes to the
 * host through ProgressCallback. The list is the one held by CleanDataManager, read in onCreate
 * for the total and again when cleaning starts. onDestroyView cancels the rings and disposes the
 * cleaning subscription.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.clearlib.model.BatteryUsage;
import com.elnorix.dorvivik.clearlib.util.AppInfoUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BatterySaverProgressFragment extends BaseFragment {
    /**
     * Set in onAttach from the host context. The host must implement ProgressCallback as well as
     * extend BaseAppCompatActivity, or one of the casts throws.
     */
    private ProgressCallback listener;
    /**
     * Only its size is read in this class, for the total shown before cleaning starts.
     */
    private List<BatteryUsage> cleanItems;

    private ViewGroup cleanLayout;
    private ImageView inDotCircle;
    private ImageView outDotCircle;
    private ImageView scaleCircle;
    private TextView sumText;
    private TextView cleanCountText;
    private ViewGroup countLayout;
    private RelativeLayout iconNameLayout;
    private ImageView iconView;
    private TextView appNameText;
    private ObjectAnimator inRotator;
    private ObjectAnimator outRotator;
    /**
     * Subscription of the cleaning run, set in onSubscribe. It is null until cleaning starts,
     * which is why onDestroyView checks it.
     */
    private Disposable disposable;

    private void initViews(View view) {
        cleanLayout = view.findViewById(R.id.clean_layout);
        inDotCircle = view.findViewById(R.id.in_dot_circle);
        outDotCircle = view.findViewById(R.id.out_dot_circle);
        scaleCircle = view.findViewById(R.id.clean_scale_circle);
        sumText = view.findViewById(R.id.sum);
        cleanCountText = view.findViewById(R.id.clean_count);

        countLayout = view.findViewById(R.id.count_layout);
        iconNameLayout = view.findViewById(R.id.icon_name);
        iconView = view.findViewById(R.id.icon);
        appNameText = view.findViewById(R.id.app_name);

        // Must come after the view lookups, since it writes to sumText and cleanCountText and
        // posts the intro onto inDotCircle.
        showInitialCount();
    }

    private void forceStopApp(String pkgName){
        AppInfoUtils.forceStopApp(pkgName);
    }

    // Cleans one item per second on the calling thread and emits its index, until disposed.
    private void cleanItemsAndEmit(List<BatteryUsage> cleanItems, ObservableEmitter<Integer> emitter) {
        // The disposed check stops the loop within one sleep after onDestroyView disposes. The
        // sleep runs on the IO scheduler chosen in startCleaning, not on the UI thread. An empty
        // list completes at once.
        for (int i = 0; i < cleanItems.size() && !emitter.isDisposed(); i++) {
            forceStopApp(cleanItems.get(i).getPkgName());
            emitter.onNext(i);
            SystemClock.sleep(1000);
        }
        emitter.onComplete();
    }

    public static BatterySaverProgressFragment newInstance() {
        Bundle args = new Bundle();
        BatterySaverProgressFragment fragment = new BatterySaverProgressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "BatterySaverProgressFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ProgressCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CleanDataManager returns its held list, not a copy, so this is the same list that
        // startCleaning reads later.
        cleanItems = CleanDataManager.getInstance().getCleanItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_saver_progress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the endless rings and the cleaning, so no item or completion reaches a page gone.
        cancelAnimator(inRotator);
        cancelAnimator(outRotator);
        if (disposable != null) {
            disposable.dispose();
        }
    }


    /**
     * Dots scale from 0.6 to 1.0, and (value - 0.6) / 0.4 maps that to alpha 0 to 1. For example,
     * 0.8 gives alpha 0.5.
     */
    private void scaleDots(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        inDotCircle.setAlpha((value - 0.6f) / 0.4f);
        outDotCircle.setAlpha((value - 0.6f) / 0.4f);
        inDotCircle.setScaleX(value);
        inDotCircle.setScaleY(value);
        outDotCircle.setScaleX(value);
        outDotCircle.setScaleY(value);
    }

    /**
     * Same mapping for the counter: scale 0.3 gives alpha 0, 0.65 gives 0.5 and 1.0 gives 1.
     */
    private void scaleCountLayout(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        countLayout.setAlpha((value - 0.3f) / 0.7f);
        countLayout.setScaleX(value);
        countLayout.setScaleY(value);
    }

    /**
     * Both scale-ins start together, but only the end of the 320 ms dot animation starts the rings
     * and cleaning. Cleaning therefore begins about 40 ms before the 360 ms counter scale-in
     * finishes.
     */
    private void startIntroAnimation() {
        ValueAnimator countScaleAnimator = ValueAnimator.ofFloat(0.3f, 1.0f);
        countScaleAnimator.setDuration(360);
        countScaleAnimator.setInterpolator(new FastOutSlowInInterpolator());
        countScaleAnimator.addUpdateListener(animation -> scaleCountLayout(animation));
        countScaleAnimator.start();

        ValueAnimator dotScaleAnimator = ValueAnimator.ofFloat(0.6f, 1.0f);
        dotScaleAnimator.setDuration(320);
        dotScaleAnimator.setInterpolator(new FastOutSlowInInterpolator());
        dotScaleAnimator.addUpdateListener(animation -> scaleDots(animation));
        dotScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A page left during the intro starts neither the rings nor the cleaning.
                if (getView() == null) {
                    return;
                }
                // Both rotation values fall by 360 per cycle: once per 10 s for the inner ring and
                // once per second for the outer. Both repeat until cancelAnimator runs in
                // onDestroyView.
                inRotator = ObjectAnimator.ofFloat(inDotCircle, "Rotation", 0f, -360f);
                inRotator.setRepeatMode(ObjectAnimator.RESTART);
                inRotator.setRepeatCount(ObjectAnimator.INFINITE);
                inRotator.setDuration(10000).setInterpolator(new LinearInterpolator());
                inRotator.start();

                outRotator = ObjectAnimator.ofFloat(outDotCircle, "Rotation", 360f, 0f);
                outRotator.setRepeatMode(ObjectAnimator.RESTART);
                outRotator.setRepeatCount(ObjectAnimator.INFINITE);
                outRotator.setDuration(1000).setInterpolator(new LinearInterpolator());
                outRotator.start();

                startCleaning();
            }
        });
        dotScaleAnimator.start();
    }

    private void startCleaning() {
        // Same held list as cleanItems. Indices emitted by the worker are looked up in it on the
        // main thread.
        final List<BatteryUsage> cleanList = CleanDataManager.getInstance().getCleanItems();
        Observable<Integer> observable = Observable.create(emitter ->
                cleanItemsAndEmit(cleanList, emitter));
        // subscribeOn moves the force-stops and one-second sleeps to the IO scheduler. observeOn
        // brings each index and the completion back to the main thread, where the views may be
        // touched.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer index) {
                        showItem(index);
                    }

                    private void animateScaleCircle(ValueAnimator animator) {
                        // Example: scale 0.7 gives alpha 1 - 0.3 / 0.6 = 0.5.
                        float value = (float) animator.getAnimatedValue();

                        scaleCircle.setScaleX(value);
                        scaleCircle.setScaleY(value);

                        // Scale 1.0..0.4 maps to alpha 1..0.
                        scaleCircle.setAlpha(1 - (1 - value) / 0.6f);
                    }

                    private void moveIconName(float moveY, ValueAnimator animator) {
                        // Offset runs from 0 to moveY. At 0 the row is in place, opaque and full
                        // size. At moveY it has risen by moveY, is transparent and is at 70% size.
                        float offset = (float) animator.getAnimatedValue();
                        iconNameLayout.setTranslationY(-offset);
                        iconNameLayout.setAlpha(1 - offset / moveY);
                        iconNameLayout.setScaleX(1 - 0.3f * (offset / moveY));
                        iconNameLayout.setScaleY(1 - 0.3f * (offset / moveY));
                    }

                    private void showItem(Integer index) {
                        // Shows a 1-based count, so index 0 displays 1.
                        cleanCountText.setText(String.valueOf(index + 1));

                        iconView.setImageDrawable(cleanList.get(index).getIcon());
                        appNameText.setText(cleanList.get(index).getAppName());

                        // Both per-item animations take a 150 ms delay plus 700 ms, 850 ms in all.
                        // They end before the next item arrives a second later.
                        ValueAnimator anim = ValueAnimator.ofFloat(1f, 0.4f);
                        anim.setStartDelay(150);
                        anim.setDuration(700);
                        anim.setInterpolator(new FastOutSlowInInterpolator());
                        anim.addUpdateListener(animation -> animateScaleCircle(animation));
                        anim.start();


                        int layoutHeight = cleanLayout.getHeight();
                        float layoutY = cleanLayout.getY();
                        // layoutHeight / 2 is integer division.
                        final float cleanLayoutCenterY = layoutY + layoutHeight / 2;
                        // Example: a layout at y 100 with height 301 gives a centre of 250, not
                        // 250.5.
                        float iconNameY = iconNameLayout.getY();
                        // Distance from the layout centre up to the icon row.
                        final float riseDistance = iconNameY - cleanLayoutCenterY;

                        // Example: a centre of 250 and an icon row at y 400 give a rise of 150.
                        // The row then slides up 150 px to the centre while fading and shrinking.
                        ValueAnimator anims = ValueAnimator.ofFloat(0, riseDistance);
                        anims.setDuration(700);
                        anims.setStartDelay(150);
                        anims.setInterpolator(new FastOutSlowInInterpolator());
                        anims.addUpdateListener(animation -> moveIconName(riseDistance, animation));
                        anims.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Restores position and size for the next item. Alpha is not
                                // reset, so the row stays transparent until the next item's
                                // animation updates it.
                                iconNameLayout.setTranslationY(0);
                                iconNameLayout.setScaleX(1);
                                iconNameLayout.setScaleY(1);
                            }
                        });
                        anims.start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stops the run without telling the host, so onCompleted is reached only
                        // through a normal finish.
                        disposable.dispose();
                    }

                    @Override
                    public void onComplete() {
                        // Sets the count to the list size, which matches the last shown index + 1
                        // when every item was emitted.
                        cleanCountText.setText(String.valueOf(cleanList.size()));
                        disposable.dispose();
                        if (listener != null) {
                            // Hands the host a string resource id for the result text.
                            listener.onCompleted(R.string.general_result_battery_tips);
                        }
                    }
                });
    }

    private void showInitialCount() {
        sumText.setText(String.valueOf(cleanItems.size()));
        cleanCountText.setText(String.valueOf(0));
        // Runs the intro from the UI thread's queue once the view is attached, instead of directly
        // inside onViewCreated.
        inDotCircle.post(() -> startIntroAnimation());
    }
}
