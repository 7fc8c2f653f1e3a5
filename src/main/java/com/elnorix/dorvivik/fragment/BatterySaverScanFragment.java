/*
 * Plays a looping battery-scan animation until a background scan reports back, then tells the host
 * activity how it ended. onActivityCreated decides whether to start a new scan, then sends the
 * first tick to delayedHandler. Each tick either ends the loop or plays one full pass. A pass is a
 * two-second upward sweep of a white line and tail, chained from its end listener into a
 * two-second downward sweep, and each sweep fires its own staggered bubble burst. The view model's
 * result only sets scanFinished; the next tick reads it, clears the selection and calls the host's
 * onFinish.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.common.DimensionUtils;
import com.elnorix.dorvivik.common.Preferences;
import com.elnorix.dorvivik.util.AppContextUtils;
import com.elnorix.dorvivik.util.CallbackHandler;

import java.util.List;

public class BatterySaverScanFragment extends BaseFragment {

  /**
   * Each sweep fades these four bubbles in and out and moves them vertically in a staggered burst;
   * their offsets are given in dp and converted to pixels at each run.
   */
  private ImageView firstBubble;
  private ImageView secondBubble;
  private ImageView thirdBubble;
  private ImageView fourthBubble;
  /**
   * The measured height of this layout, plus the tail's height, sets how far each sweep travels,
   * so the line and its tail pass fully across the scan area.
   */
  private View scanLayout;
  /**
   * The line and its tail are moved together by the same animated value, and they are visible only
   * while their sweep runs.
   */
  private View fromBottomToTopWhiteLine;
  private ImageView fromBottomToTopTail;
  private View fromTopToBottomWhiteLine;
  private ImageView fromTopToBottomTail;
  /**
   * Counts passes started by the tick loop; it matters only when shouldScan is false, where a
   * value of 1 ends the loop after one pass.
   */
  private int tickCount = 0;
  // Replays the scan animation every 4 seconds until the scan result arrives.
  private CallbackHandler delayedHandler = new CallbackHandler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // 8 is the tick message, sent once from onActivityCreated and then re-sent by this handler;
      // any other what returns false and is left unhandled here.
      if (msg.what == 8) {
        // The finished check runs before the others, so a result that arrives mid-pass stops the
        // loop at the next tick, up to four seconds later; the selected items are cleared before
        // onFinish is reported.
        if (scanFinished) {
          delayedHandler.removeCallbacksAndMessages(null);
          viewModel.cleanSelectedItems();
          if (callback != null) {
            callback.onFinish();
          }
          return true;
        }
        // Trace with no fresh scan: the first tick sees tickCount 0, plays one pass and sets it to
        // 1; the tick four seconds later lands here and reports the no-drain tip, so the user
        // always sees one full pass first.
        if (!shouldScan && tickCount == 1) {
          delayedHandler.removeCallbacksAndMessages(null);
          if (callback != null) {
            callback.onCompleted(R.string.general_result_battery_no_apps_drained_tips);
          }
          return true;
        }

        // The 4000 ms delay equals the 2000 ms upward sweep plus the chained 2000 ms downward
        // sweep, so passes play back to back without overlapping.
        tickCount++;
        startBottomToTopScan();
        delayedHandler.sendEmptyMessageDelayed(8, 4000);
        return true;
      }
      return false;
    }
  });
  private ProgressCallback callback;
  boolean shouldScan = true;
  private BatterySaverScanningViewModel viewModel;
  /**
   * Set only by onScanResult and read only by the tick handler, so a result by itself stops no
   * animation already running.
   */
  private boolean scanFinished = false;

  public BatterySaverScanFragment() {
    // Required empty public constructor
  }

  private void bindViews(View root) {
    firstBubble = root.findViewById(R.id.first_bubble);
    secondBubble = root.findViewById(R.id.second_bubble);
    thirdBubble = root.findViewById(R.id.third_bubble);
    fourthBubble = root.findViewById(R.id.forth_bubble);

    scanLayout = root.findViewById(R.id.scan_layout);
    fromBottomToTopWhiteLine = root.findViewById(R.id.from_bottom_to_top_white_line);
    fromBottomToTopTail = root.findViewById(R.id.from_bottom_to_top_tail);

    fromTopToBottomWhiteLine = root.findViewById(R.id.from_top_to_bottom_white_line);
    fromTopToBottomTail = root.findViewById(R.id.from_top_to_bottom_tail);
  }

  /**
   * The list is not inspected; any emitted result, including an empty one, only marks the scan as
   * done.
   */
  private void onScanResult(List apps) {
    scanFinished = true;
  }

  public static BatterySaverScanFragment newInstance() {
    Bundle args = new Bundle();
    BatterySaverScanFragment fragment = new BatterySaverScanFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Runs one pass: the line and tail climb from rest to minus the layout height plus the tail
   * height over 2000 ms, then the end listener hides them and starts the downward sweep.
   */
  private void startBottomToTopScan() {
    ValueAnimator animator =
      ValueAnimator.ofFloat(0, -(scanLayout.getHeight() + fromBottomToTopTail.getHeight()));

    animator.setDuration(2000).setInterpolator(new FastOutSlowInInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        fromBottomToTopWhiteLine.setTranslationY((float) animation.getAnimatedValue());

        fromBottomToTopTail.setTranslationY((float) animation.getAnimatedValue());
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        fromBottomToTopWhiteLine.setVisibility(View.INVISIBLE);
        fromBottomToTopTail.setVisibility(View.INVISIBLE);

        startTopToBottomScan();
      }

      @Override public void onAnimationStart(Animator animation) {
        fromBottomToTopWhiteLine.setVisibility(View.VISIBLE);
        fromBottomToTopTail.setVisibility(View.VISIBLE);
      }
    });
    animator.start();

    // The burst starts 500 ms into the sweep; the first bubble moves at once, then the third at
    // +100 ms, the fourth at +130 ms and the second at +150 ms. These run through delayedHandler,
    // so removeCallbacksAndMessages also drops any still waiting.
    delayedHandler.postDelayed(new Runnable() {
      @Override public void run() {
        ObjectAnimator bubbleAlphaUpAnimator =
          ObjectAnimator.ofFloat(firstBubble, "alpha", 0, 0.8f);
        // REVERSE with a repeat count of 1 fades up to 0.8 in 240 ms and back to 0 in 240 ms, so
        // the fade lasts the same 480 ms as the movement and the bubble ends invisible.
        bubbleAlphaUpAnimator.setRepeatMode(ValueAnimator.REVERSE);
        bubbleAlphaUpAnimator.setRepeatCount(1);
        bubbleAlphaUpAnimator.setDuration(240);
        bubbleAlphaUpAnimator.start();

        // The first bubble rises from its rest position to 30 dp above it.
        ObjectAnimator transYAnimator =
          ObjectAnimator.ofFloat(firstBubble, "translationY", 0,
            -DimensionUtils.dpToPx(30, AppContextUtils.getAppContext()));

        transYAnimator.setDuration(480);
        transYAnimator.start();

        delayedHandler.postDelayed(new Runnable() {
          @Override public void run() {
            ObjectAnimator bubbleAlphaUpAnimator =
              ObjectAnimator.ofFloat(secondBubble, "alpha", 0, 0.4f);
            bubbleAlphaUpAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bubbleAlphaUpAnimator.setRepeatCount(1);
            bubbleAlphaUpAnimator.setDuration(240);
            bubbleAlphaUpAnimator.start();

            ObjectAnimator transYAnimator =
              ObjectAnimator.ofFloat(secondBubble, "translationY",
                DimensionUtils.dpToPx(20, AppContextUtils.getAppContext()),
                -DimensionUtils.dpToPx(10, AppContextUtils.getAppContext()));

            transYAnimator.setDuration(480);
            transYAnimator.start();
          }
        }, 150);

        delayedHandler.postDelayed(new Runnable() {
          @Override public void run() {
            ObjectAnimator bubbleAlphaUpAnimator =
              ObjectAnimator.ofFloat(thirdBubble, "alpha", 0, 0.6f);
            bubbleAlphaUpAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bubbleAlphaUpAnimator.setRepeatCount(1);
            bubbleAlphaUpAnimator.setDuration(240);
            bubbleAlphaUpAnimator.start();

            ObjectAnimator transYAnimator =
              ObjectAnimator.ofFloat(thirdBubble, "translationY",
                DimensionUtils.dpToPx(43, AppContextUtils.getAppContext()),
                DimensionUtils.dpToPx(16, AppContextUtils.getAppContext()));

            transYAnimator.setDuration(480);
            transYAnimator.start();
          }
        }, 100);

        delayedHandler.postDelayed(new Runnable() {
          @Override public void run() {
            ObjectAnimator bubbleAlphaUpAnimator =
              ObjectAnimator.ofFloat(fourthBubble, "alpha", 0, 0.4f);
            bubbleAlphaUpAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bubbleAlphaUpAnimator.setRepeatCount(1);
            bubbleAlphaUpAnimator.setDuration(240);
            bubbleAlphaUpAnimator.start();

            ObjectAnimator transYAnimator =
              ObjectAnimator.ofFloat(fourthBubble, "translationY",
                DimensionUtils.dpToPx(27, AppContextUtils.getAppContext()),
                DimensionUtils.dpToPx(1, AppContextUtils.getAppContext()));

            transYAnimator.setDuration(480);
            transYAnimator.start();
          }
        }, 130);
      }
    }, 500);
  }

  /**
   * Each result emitted by the view model goes to onScanResult, with this fragment as the
   * lifecycle owner.
   */
  private void observeViewModel() {
    viewModel.getScanResult().observe(this, s -> onScanResult(s));
  }

  @Override protected String getPageName() {
    return "BatterySaverScanFragment";
  }

  /**
   * Moves the second line and tail downward from rest by the layout height plus the tail height
   * over 2000 ms; its end listener only hides them, and the next pass comes from the tick handler.
   */
  public void startTopToBottomScan() {

    ValueAnimator animator =
      ValueAnimator.ofFloat(0, scanLayout.getHeight() + fromTopToBottomTail.getHeight());

    animator.setDuration(2000).setInterpolator(new FastOutSlowInInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        fromTopToBottomWhiteLine.setTranslationY((float) animation.getAnimatedValue());
        fromTopToBottomTail.setTranslationY((float) animation.getAnimatedValue());
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        fromTopToBottomWhiteLine.setVisibility(View.INVISIBLE);
        fromTopToBottomTail.setVisibility(View.INVISIBLE);
      }

      @Override public void onAnimationStart(Animator animation) {
        fromTopToBottomWhiteLine.setVisibility(View.VISIBLE);
        fromTopToBottomTail.setVisibility(View.VISIBLE);
      }
    });
    animator.start();

    // This burst uses the same 500 ms start and the same stagger as the upward sweep, but with
    // mostly negative offsets, so the bubbles drift within the upper positions.
    delayedHandler.postDelayed(new Runnable() {
      @Override public void run() {
        ObjectAnimator bubbleAlphaUpAnimator =
          ObjectAnimator.ofFloat(firstBubble, "alpha", 0, 0.8f);
        bubbleAlphaUpAnimator.setRepeatMode(ValueAnimator.REVERSE);
        bubbleAlphaUpAnimator.setRepeatCount(1);
        bubbleAlphaUpAnimator.setDuration(240);
        bubbleAlphaUpAnimator.start();

        ObjectAnimator transYAnimator =
          ObjectAnimator.ofFloat(firstBubble, "translationY",
            -DimensionUtils.dpToPx(28, AppContextUtils.getAppContext()),
            DimensionUtils.dpToPx(6, AppContextUtils.getAppContext()));

        transYAnimator.setDuration(480);
        transYAnimator.start();

        delayedHandler.postDelayed(new Runnable() {
          @Override public void run() {
            ObjectAnimator bubbleAlphaUpAnimator =
              ObjectAnimator.ofFloat(secondBubble, "alpha", 0, 0.4f);
            bubbleAlphaUpAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bubbleAlphaUpAnimator.setRepeatCount(1);
            bubbleAlphaUpAnimator.setDuration(240);
            bubbleAlphaUpAnimator.start();

            ObjectAnimator transYAnimator =
              ObjectAnimator.ofFloat(secondBubble, "translationY",
                -DimensionUtils.dpToPx(30, AppContextUtils.getAppContext()),
                -DimensionUtils.dpToPx(4, AppContextUtils.getAppContext()));

            transYAnimator.setDuration(480);
            transYAnimator.start();
          }
        }, 150);

        delayedHandler.postDelayed(new Runnable() {
          @Override public void run() {
            ObjectAnimator bubbleAlphaUpAnimator =
              ObjectAnimator.ofFloat(thirdBubble, "alpha", 0, 0.6f);
            bubbleAlphaUpAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bubbleAlphaUpAnimator.setRepeatCount(1);
            bubbleAlphaUpAnimator.setDuration(240);
            bubbleAlphaUpAnimator.start();

            ObjectAnimator transYAnimator =
              ObjectAnimator.ofFloat(thirdBubble, "translationY",
                -DimensionUtils.dpToPx(59, AppContextUtils.getAppContext()),
                -DimensionUtils.dpToPx(24, AppContextUtils.getAppContext()));

            transYAnimator.setDuration(480);
            transYAnimator.start();
          }
        }, 100);

        delayedHandler.postDelayed(new Runnable() {
          @Override public void run() {
            ObjectAnimator bubbleAlphaUpAnimator =
              ObjectAnimator.ofFloat(fourthBubble, "alpha", 0, 0.4f);
            bubbleAlphaUpAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bubbleAlphaUpAnimator.setRepeatCount(1);
            bubbleAlphaUpAnimator.setDuration(240);
            bubbleAlphaUpAnimator.start();

            ObjectAnimator transYAnimator =
              ObjectAnimator.ofFloat(fourthBubble, "translationY",
                -DimensionUtils.dpToPx(33, AppContextUtils.getAppContext()),
                -DimensionUtils.dpToPx(6, AppContextUtils.getAppContext()));

            transYAnimator.setDuration(480);
            transYAnimator.start();
          }
        }, 130);
      }
    }, 500);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The view model, the observer and the first tick are all set up only when the fragment is
    // attached; if not, no tick is sent and nothing animates.
    if (isAdded()) {
      viewModel = ViewModelProviders.of(this).get(BatterySaverScanningViewModel.class);

      observeViewModel();

      // Only when two minutes have passed is a new load started and the stored time removed.
      // Otherwise no load starts and shouldScan becomes false.
      if (Preferences.isIntervalElapsed("last_battery_scan_time", 120000L)) {
        viewModel.loadBatteryStatus();
        Preferences.remove("last_battery_scan_time");
        shouldScan = true;
      } else {
        shouldScan = false;
      }

      // The first tick is sent with no delay, so the first pass starts at once; later passes
      // follow every four seconds.
      delayedHandler.sendEmptyMessage(8);
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);

    // The host activity must implement ProgressCallback; any other host makes this cast throw
    // ClassCastException.
    callback = (ProgressCallback) context;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_battery_saver_scan, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Views are bound here, before onActivityCreated starts the tick loop that animates them.
    bindViews(view);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Ends the tick loop and drops bubble steps still waiting, so nothing runs for a page gone.
    delayedHandler.removeCallbacksAndMessages(null);
  }
}
