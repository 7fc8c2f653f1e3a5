/*
 * Shows the stored notifications in a swipeable list where the user can check items, select all,
 * open an item's app, or ask the host to start clearing. Rows are read from LitePal asynchronously
 * and handed to NotificationOrganizerLoadViewModel. Its LiveData values drive the progress bar,
 * the empty and content views, list diffs, removals, the select-all icon and the clear button.
 * Views are bound in onViewCreated and everything else is wired in onActivityCreated, so the view
 * model and adapter exist before any observer runs. A NotificationChangedEvent from the event bus
 * triggers the same reload.
 */
package com.elnorix.dorvivik.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.activity.NotificationOrganizerSettingsActivity;
import com.elnorix.dorvivik.adapter.NotificationAdapter;
import com.elnorix.dorvivik.bean.NotificationBean;
import com.elnorix.dorvivik.bean.NotificationChangedEvent;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.util.AppContextUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * Acts as the adapter's check and click listener; the hosting activity must implement
 * ScanListener, since onAttach casts the context to it.
 */
public class NotificationOrganizerLoadFragment extends BaseFragment
    implements NotificationAdapter.OnItemCheckedListener, NotificationAdapter.OnItemClickListener {

  public static final String TAG = "x";

  LinearLayout adContainer;

  LinearLayout tipLayout;

  Button clearButton;

  ImageView selectAllIcon;

  ConstraintLayout contentLayout;

  ScrollView emptyView;

  ProgressBar progressBar;

  LinearLayout selectAllLayout;

  RecyclerView notifyRecyclerView;

  /**
   * Host activity, set in onAttach; receives the clear request from the clear button.
   */
  private ScanListener hostCallback;

  /**
   * Created in onActivityCreated; every observer below renders its LiveData, and user actions are
   * forwarded to it.
   */
  private NotificationOrganizerLoadViewModel viewModel;

  private NotificationAdapter adapter;

  private void bindViews(View view) {
    adContainer = view.findViewById(R.id.llAdContainer);
    tipLayout = view.findViewById(R.id.llTip);
    clearButton = view.findViewById(R.id.btn_clear);
    selectAllIcon = view.findViewById(R.id.iv_select_all);
    contentLayout = view.findViewById(R.id.cl_content);
    emptyView = view.findViewById(R.id.empty_view);
    progressBar = view.findViewById(R.id.pb);
    selectAllLayout = view.findViewById(R.id.ll_select_all);
    notifyRecyclerView = view.findViewById(R.id.recyerView_notify);
  }


  /**
   * Tries the notification's own PendingIntent first; if sending throws for any reason (for
   * example because it was cancelled), it falls back to opening the package's launcher activity.
   */
  private void startApp(NotificationBean notificationBean) {
    try {
      notificationBean.getPendingIntent().send();
    } catch (Exception e) {
      Logger.error(TAG, "startApp, error: ", e);
      launchApp(notificationBean);
    }
  }

  /**
   * Returns a fragment with an empty arguments bundle; no arguments are read anywhere here.
   */
  public static NotificationOrganizerLoadFragment newInstance() {
    Bundle args = new Bundle();
    NotificationOrganizerLoadFragment fragment = new NotificationOrganizerLoadFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Only forwards the request; nothing happens if no host is attached.
   */
  private void onClearClick(View view) {
    if (hostCallback != null) {
      hostCallback.onClearRequested();
    }
  }

  private void onSelectAllClick(View view) {
    viewModel.toggleAll();
  }

  @Override
  protected String getPageName() {
    return "NotificationOrganizerLoadFragment";
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host activity does not implement ScanListener.
    hostCallback = (ScanListener) context;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.notification_organizer_load_fragment, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must run before onActivityCreated, whose setup and observers use these view fields.
    bindViews(view);
  }


  /**
   * Asks PackageManager for every ACTION_MAIN/CATEGORY_LAUNCHER activity and takes the first one
   * whose package matches the notification's; if the package has none, it returns without
   * launching anything.
   */
  private void launchApp(NotificationBean notificationBean) {
    PackageManager manager = AppContextUtils.getAppContext().getPackageManager();
    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    String mainActivityName = null;
    List<ResolveInfo> applications = manager.queryIntentActivities(mainIntent, 0);
    for (ResolveInfo info : applications) {
      if (TextUtils.equals(info.activityInfo.packageName, notificationBean.getPackageName())) {
        mainActivityName = info.activityInfo.name;
        break;
      }
    }
    if (mainActivityName == null) {
      return;
    }

    ComponentName componentName = new ComponentName(notificationBean.getPackageName(),
        mainActivityName);
    Intent intent = new Intent();
    intent.setComponent(componentName);
    // Required because the activity is started from the application context rather than from an
    // Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    AppContextUtils.getAppContext()
                   .startActivity(intent);
  }

  private void setupSwipe() {
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
        new ItemTouchHelper.Callback() {
          @Override
          public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType,
              float animateDx,
              float animateDy) {
            // Halves the default swipe animation time; e.g. a default of 251 ms becomes 125 ms,
            // because long division drops the remainder.
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
                / 2;
          }

          @Override
          public int getMovementFlags(@NonNull RecyclerView recyclerView,
              @NonNull RecyclerView.ViewHolder viewHolder) {
            Logger.debug(TAG, "getMovementFlags");
            // Items can only be swiped horizontally, never dragged
            return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE,
                ItemTouchHelper.START | ItemTouchHelper.END);
          }

          @Override
          public boolean onMove(@NonNull RecyclerView recyclerView,
              @NonNull RecyclerView.ViewHolder viewHolder,
              @NonNull RecyclerView.ViewHolder target) {
            Logger.debug(TAG, "onMove");
            // Returning false rejects every move; the movement flags already allow only swiping.
            return false;
          }

          @Override
          public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            Logger.debug(TAG, "onSwiped");
            // Swipe removals pass a null bean, unlike clicks, which pass the tapped item.
            int pos = viewHolder.getAdapterPosition();
            viewModel.removeItem(pos, null);
          }
        }
    );
    itemTouchHelper.attachToRecyclerView(notifyRecyclerView);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Skips all wiring when the fragment is no longer added to its activity.
    if (isAdded()) {
      viewModel = ViewModelProviders.of(this)
                                    .get(NotificationOrganizerLoadViewModel.class);

      // The adapter must exist before the observers are registered, since the diff and removal
      // observers call into it.
      setupRecyclerView();

      setupSwipe();

      setupClickListeners();

      observeProgress();
      observeEmptyVisibility();
      observeContentVisibility();
      observeDiff();
      observeRemoved();
      observeSelectAllState();
      observeButtonState();

      // Loading starts last, after every observer is registered, so the loaded list's updates
      // reach the views.
      loadNotifications();
    }
  }

  private void observeButtonState() {
    viewModel.getAnyChecked()
             .observe(this, new Observer<Boolean>() {
               @Override
               public void onChanged(@Nullable Boolean hasChecked) {
                 // A null value is ignored; otherwise the clear button is clickable, and drawn
                 // with the active background, only while at least one item is checked.
                 if (hasChecked != null) {
                   clearButton.setClickable(hasChecked);
                   clearButton.setBackgroundResource(hasChecked
                       ? R.drawable.shape_btn_clean_bg
                       : R.drawable.notification_organizer_load_btn_unclickable_bg);
                 }
               }
             });
  }

  private void observeSelectAllState() {
    viewModel.getCheckState()
             .observe(this, new Observer<Integer>() {
               @Override
               public void onChanged(@Nullable Integer checkState) {
                 if (checkState != null) {
                   // Maps 0, 1 and 2 to the unchecked, partially checked and fully checked icons;
                   // any other value leaves the icon unchanged.
                   if (checkState == 0) {
                     selectAllIcon.setImageResource(R.drawable.ic_circle_uncheck);
                   } else if (checkState == 1) {
                     selectAllIcon.setImageResource(R.drawable.ic_circle_not_all_checked);
                   } else if (checkState == 2) {
                     selectAllIcon.setImageResource(R.drawable.ic_circle_check);
                   }
                 }
               }
             });
  }

  private void observeRemoved() {
    viewModel.getRemovedIndex()
             .observe(this, new Observer<Integer>() {
               @Override
               public void onChanged(@Nullable Integer position) {
                 Logger.debug(TAG, "notifyItemRemoved " + position);
                 adapter.notifyItemRemoved(position);
               }
             });
  }

  private void observeDiff() {
    viewModel.getDiffResult()
             .observe(this, new Observer<DiffUtil.DiffResult>() {
               @Override
               public void onChanged(@Nullable DiffUtil.DiffResult diffResult) {
                 // Dispatches the diff to the adapter, then gives the adapter the view model's
                 // latest list, then asks the view model to recompute the select-all state.
                 diffResult.dispatchUpdatesTo(adapter);
                 adapter.setNotifications(viewModel.getLatestItems());

                 viewModel.updateCheckState();
               }
             });
  }

  private void observeContentVisibility() {
    viewModel.getHasData()
             .observe(this, new Observer<Boolean>() {
               @Override
               public void onChanged(@Nullable Boolean hasData) {
                 contentLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);
               }
             });
  }

  private void observeEmptyVisibility() {
    viewModel.getEmptyState()
             .observe(this, new Observer<Boolean>() {
               @Override
               public void onChanged(@Nullable Boolean empty) {
                 emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
               }
             });
  }

  private void observeProgress() {
    viewModel.getLoading()
             .observe(this, new Observer<Boolean>() {
               @Override
               public void onChanged(@Nullable Boolean loading) {
                 progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
               }
             });
  }

  private void loadNotifications() {
    // Reads every stored NotificationBean asynchronously; the callback passes the whole list to
    // the view model, which replaces what is shown.
    LitePal.findAllAsync(NotificationBean.class)
           .listen(new FindMultiCallback<NotificationBean>() {
             @Override
             public void onFinish(List<NotificationBean> dataList) {
               Logger.debug(TAG, "listen callback");
               viewModel.submitList(dataList);
             }
           });
  }

  private void setupClickListeners() {
    clearButton.setOnClickListener(view -> onClearClick(view));
    selectAllLayout.setOnClickListener(view -> onSelectAllClick(view));
  }

  private void setupRecyclerView() {
    adapter = new NotificationAdapter(getActivity(), viewModel.getItems());
    adapter.setOnItemClickListener(this);
    adapter.setOnItemCheckedListener(this);
    notifyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    notifyRecyclerView.setAdapter(adapter);

    // Sets add and remove animations to 1000 ms each, the pace at which rows appear after a diff
    // and leave after a removal.
    notifyRecyclerView.getItemAnimator()
                      .setAddDuration(1000);
    notifyRecyclerView.getItemAnimator()
                      .setRemoveDuration(1000);

  }

  @Override
  public void onItemChecked(int position, NotificationBean notificationBean) {
    // Forwards the checkbox change with its adapter position so the view model can update that
    // item.
    viewModel.updateItem(position, notificationBean);
  }

  @Override
  public void onItemClick(int position, NotificationBean notificationBean) {
    // Removes the item from the list before opening its app, so the clicked notification leaves
    // the list whether or not the launch succeeds.
    viewModel.removeItem(position, notificationBean);
    startApp(notificationBean);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.notification_cleaner_loading, menu);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered for the fragment's whole life and paired with unregister in onDestroy, so events
    // can also arrive while the view is being recreated.
    EventBus.getDefault()
            .register(this);
    // Without this, the framework would not call onCreateOptionsMenu or onOptionsItemSelected on
    // this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault()
            .unregister(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.notification_cleaner_loading_settings) {
      NotificationOrganizerSettingsActivity.start(getActivity());
      return true;
    }
    // Any other menu item falls through to the default handling.
    return super.onOptionsItemSelected(item);
  }


  /**
   * Delivered on the main thread; reloads all rows the same way as loadNotifications and submits
   * them to the view model.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNotificationListUpdateEvent(NotificationChangedEvent event) {
    LitePal.findAllAsync(NotificationBean.class)
           .listen(new FindMultiCallback<NotificationBean>() {
             @Override
             public void onFinish(List<NotificationBean> dataList) {
               Logger.debug(TAG, "listen callback");
               viewModel.submitList(dataList);
             }
           });
  }

}
