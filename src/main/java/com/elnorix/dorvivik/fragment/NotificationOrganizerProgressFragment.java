/*
 * Runs the clearing step. When its activity is created, it deletes every checked notification row
 * on a TaskExecutor worker, then re-reads the remaining rows and passes them to
 * NotificationHelper.showObserverNotification, while a Lottie animation plays. When the animation
 * ends, the host, which must implement ScanListener, is told onClearFinished. The end callback
 * does not wait for the deletion task, so the two finish independently.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.NotificationBean;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.executor.TaskExecutor;
import com.elnorix.dorvivik.util.NotificationHelper;

import java.util.List;

import org.litepal.LitePal;

public class NotificationOrganizerProgressFragment extends BaseFragment {

  private static final String TAG = "y";

  LottieAnimationView animationView;

  private ScanListener hostCallback;


  private void bindViews(View view) {
    animationView = view.findViewById(R.id.lav);
  }

  public static NotificationOrganizerProgressFragment newInstance() {
    Bundle args = new Bundle();
    NotificationOrganizerProgressFragment fragment = new NotificationOrganizerProgressFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Runs off the main thread. The checked column holds 1 for checked rows.
   */
  private void deleteSelected() {
    TaskExecutor.getInstance()
                .execute(new Runnable() {
                  @Override
                  public void run() {
                    // deleteAll returns how many rows it removed, which is logged; the re-query
                    // runs afterwards on the same worker, so it reads the table after the
                    // deletion.
                    int count = LitePal.deleteAll(NotificationBean.class, "checked = ?",
                        "1");
                    Logger.debug(TAG, "delete selected, count=" + count);
                    queryNotifications();
                  }
                });
  }

  private void queryNotifications() {
    // Uses synchronous findAll because it is called only from the worker above; a null result is
    // logged as size 0.
    List<NotificationBean> notifications = LitePal.findAll(NotificationBean.class);
    Logger.debug(new Object[]{TAG, "query db: size="
        + (notifications == null ? 0 : notifications.size())});
    NotificationHelper.showObserverNotification(notifications);
  }

  private void playAnimation() {
    animationView.playAnimation();
    animationView.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Skips the report when no host is attached.
        if (hostCallback != null) {
          hostCallback.onClearFinished();
        }
      }
    });
  }

  @Override
  protected String getPageName() {
    return "NotificationOrganizerProgressFragment";
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host activity does not implement ScanListener.
    hostCallback = (ScanListener) context;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.notification_organizer_progress_fragment, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Deletion and animation start together, and only while the fragment is still added to its
    // activity.
    if (isAdded()) {
      deleteSelected();

      playAnimation();
    }
  }

}
