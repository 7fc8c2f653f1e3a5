/*
 * Shows a boost in progress and reports to the host activity when it ends. Once the activity is
 * created, a Lottie progress animation plays at triple speed and two dotted rings spin without
 * end, then AppBoostManager.boost starts. For each app it reports, the freed size is added to a
 * running total and shown. The app's icon and name then fly up into the clean area while a circle
 * shrinks and fades. When all apps are in, the host gets the boosted message, and onDestroyView
 * stops the endless animations.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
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

import com.airbnb.lottie.LottieAnimationView;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.AppInfo2;
import com.elnorix.dorvivik.dispatch.AppBoostManager;
import com.elnorix.dorvivik.util.StorageHelper;

import java.util.List;

public class BoostProgressFragment extends BaseFragment {

  private ImageView inDotCircle;
  private ImageView outDotCircle;
  private LottieAnimationView boostProgressView;
  private ViewGroup cleanLayout;
  private TextView sizeText;
  private ObjectAnimator inRotationAnimator;
  private ObjectAnimator outRotationAnimator;
  private RelativeLayout iconNameLayout;
  private ImageView appIcon;
  /**
   * Cast from the host in onAttach, so the host activity must implement OrganizerProgressCallback
   * or the cast throws ClassCastException.
   */
  private OrganizerProgressCallback callback;
  private TextView appNameText;
  private ImageView cleanScaleCircle;

  /**
   * Running total of the sizes of every app reported so far, shown through
   * StorageHelper.formatFileSize after each app.
   */
  private long releasedBytes = 0;
  private void bindViews(View root) {
    inDotCircle = root.findViewById(R.id.in_dot_circle);
    outDotCircle = root.findViewById(R.id.out_dot_circle);
    boostProgressView = root.findViewById(R.id.lav_boost_progress);
    cleanLayout = root.findViewById(R.id.clean_layout);
    sizeText = root.findViewById(R.id.tvReleaseSize);

    iconNameLayout = root.findViewById(R.id.icon_name);
    appIcon = root.findViewById(R.id.icon);
    appNameText = root.findViewById(R.id.app_name);

    cleanScaleCircle = root.findViewById(R.id.clean_scale_circle);
  }

  public static BoostProgressFragment newInstance() {
    Bundle args = new Bundle();
    BoostProgressFragment fragment = new BoostProgressFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void startBoost() {
    AppBoostManager.getInstance().boost(new AppBoostManager.AppCallback() {
      @Override public void onAppLoaded(AppInfo2 appInfo) {
        releasedBytes += appInfo.getSize();

        sizeText.setText(StorageHelper.formatFileSize(releasedBytes));

        appNameText.setText(appInfo.getLabel());
        appIcon.setImageDrawable(appInfo.getIcon());

        // The circle shrinks from full size to 0.4 over 500 ms after a 100 ms delay, the same
        // timing as the icon flight, so both end together.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1, 0.4f);
        scaleAnimator.setStartDelay(100);
        scaleAnimator.setDuration(500);
        scaleAnimator.setInterpolator(new FastOutSlowInInterpolator());

        scaleAnimator.addUpdateListener(animation -> animateCleanCircle(animation));

        scaleAnimator.start();

        // The distance is from the icon row's top down to the vertical center of the clean layout;
        // the row moves up by that amount.
        float totalDistances = iconNameLayout.getY() - (cleanLayout.getY() + cleanLayout.getHeight() / 2);
        ValueAnimator animator = ValueAnimator.ofFloat(0, totalDistances);
        animator.setDuration(500);
        animator.setStartDelay(100);
        animator.setInterpolator(new FastOutSlowInInterpolator());

        animator.addUpdateListener(animation -> animateIconNameLayout(totalDistances, animation));

        // At the end, translation and scale go back to rest but alpha stays 0; the next app's
        // animation sets alpha back to 1 on its first frame.
        animator.addListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            iconNameLayout.setTranslationY(0);
            iconNameLayout.setScaleX(1);
            iconNameLayout.setScaleY(1);
          }
        });
        animator.start();
      }

      // Over the flight the fraction value/totalDistances goes from 0 to 1; at halfway the row has
      // alpha 0.5 and scale 0.85, and at the end it has alpha 0 and scale 0.7.
      private void animateIconNameLayout(float totalDistances, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();

        iconNameLayout.setTranslationY(-value);
        iconNameLayout.setAlpha(1 - value / totalDistances);
        iconNameLayout.setScaleX(1 - 0.3f * (value / totalDistances));
        iconNameLayout.setScaleY(1 - 0.3f * (value / totalDistances));
      }

      private void animateCleanCircle(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        cleanScaleCircle.setScaleX(value);
        cleanScaleCircle.setScaleY(value);

        // Scale 1 maps to alpha 1, 0.7 to 0.5 and 0.4 to 0, so the circle vanishes as it reaches
        // its smallest size.
        cleanScaleCircle.setAlpha(1 - (1 - value) / 0.6f);
      }

      // Only the completion is reported; the list itself is not read here.
      @Override public void onAppsLoaded(List<AppInfo2> appInfos) {
        if (callback != null) {
          callback.onResult(R.string.boosted);
        }
      }
    });
  }

  /**
   * The inner ring turns once per 10 s and the outer once per 1 s, both toward lower angles;
   * RESTART jumps back to the start angle, which shows the same orientation, so the spin looks
   * seamless.
   */
  private void startRotationAnimations() {
    inRotationAnimator =
      ObjectAnimator.ofFloat(inDotCircle, "Rotation", 0f, -360f);

    inRotationAnimator.setRepeatMode(ValueAnimator.RESTART);
    inRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    inRotationAnimator.setDuration(10000).setInterpolator(new LinearInterpolator());
    inRotationAnimator.start();

    outRotationAnimator =
      ObjectAnimator.ofFloat(outDotCircle, "Rotation", 360f, 0f);
    outRotationAnimator.setRepeatMode(ValueAnimator.RESTART);
    outRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    outRotationAnimator.setDuration(1000).setInterpolator(new LinearInterpolator());
    outRotationAnimator.start();
  }

  private void startProgressAnimation() {
    // Speed 3 plays the Lottie animation three times faster than its authored timing.
    boostProgressView.setSpeed(3.0f);
    boostProgressView.playAnimation();
  }

  @Override protected String getPageName() {
    return "BoostProgressFragment";
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Animations start first, then the boost. Its callbacks write to views bound in
    // onViewCreated, which has already run.
    startProgressAnimation();
    startRotationAnimations();

    startBoost();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);

    callback = (OrganizerProgressCallback) context;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_boost_complete, container, false);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    // The view is null only if onViewCreated never bound it.
    if (boostProgressView != null) {
      boostProgressView.cancelAnimation();
    }
    // The rings repeat without end, so they are stopped with the view they turn.
    cancelAnimator(inRotationAnimator);
    cancelAnimator(outRotationAnimator);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    bindViews(view);
  }
}
