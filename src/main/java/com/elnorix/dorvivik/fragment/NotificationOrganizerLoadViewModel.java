/*
 * Keeps the organizer's notification list in step with lists submitted from outside, tracks
 * checkbox selection, and writes changes to the LitePal database. submitList publishes a DiffUtil
 * result from the current items to the new data and keeps the new data as latestItems. It leaves
 * items itself unchanged, and items is edited in place by removeItem and by the check helpers.
 * Saves and deletes run as jobs on TaskExecutor's single executor, and after each one reloadFromDb
 * re-reads the table and refreshes the NotificationHelper notification. updateItem and submitList
 * share the ignoreNextUpdate flag, and lastList decides whether a list is treated as shrinking.
 */
package com.elnorix.dorvivik.fragment;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.elnorix.dorvivik.bean.NotificationBean;
import com.elnorix.dorvivik.bean.NotificationChangedEvent;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.executor.TaskExecutor;
import com.elnorix.dorvivik.service.NotifyManagerService;
import com.elnorix.dorvivik.util.NotificationHelper;
import com.elnorix.dorvivik.util.SingleLiveEvent;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class NotificationOrganizerLoadViewModel extends AndroidViewModel {

    private static final String TAG = "NotificationOrganizerLoadViewModel";

    private CompositeDisposable disposables = new CompositeDisposable();

    private SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> hasData = new SingleLiveEvent<>();

    private SingleLiveEvent<Boolean> emptyState = new SingleLiveEvent<>();
    private SingleLiveEvent<Integer> checkState = new SingleLiveEvent<>();
    private SingleLiveEvent<Integer> removedIndex = new SingleLiveEvent<>();
    /**
     * The list returned by getItems as the same object. removeItem, checkAll and uncheckAll change
     * it in place.
     */
    private List<NotificationBean> items = new ArrayList<>();
    /**
     * The last list that passed every check in submitList, after its entries were swapped for the
     * service's objects.
     */
    private List<NotificationBean> latestItems = new ArrayList<>();
    private SingleLiveEvent<DiffUtil.DiffResult> diffResult = new SingleLiveEvent<>();

    private SingleLiveEvent<Boolean> anyChecked = new SingleLiveEvent<>();

    /**
     * The first non-empty list submitted. It is replaced only when a shorter list arrives, so the
     * comparison always uses that stored list.
     */
    private List<NotificationBean> lastList;

    // set after a local update so the next submitted list is skipped
    private boolean ignoreNextUpdate = false;

    public NotificationOrganizerLoadViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns the first bean from NotifyManagerService with the same id and package name, or the
     * given bean when none matches.
     */
    private NotificationBean findMatching(NotificationBean item) {
        for (NotificationBean b : NotifyManagerService.getNotifications()) {
            if (b.getId() == item.getId()
                    && TextUtils.equals(b.getPackageName(), item.getPackageName())) {
                return b;
            }
        }

        return item;
    }

    /**
     * Called on the executor after each write. It passes the whole table, possibly null, to
     * NotificationHelper.
     */
    private void reloadFromDb() {
        List<NotificationBean> data = LitePal.findAll(NotificationBean.class);
        Logger.d(TAG, "query db: size=" + (data == null ? 0 : data.size()));

        NotificationHelper.showObserverNotification(data);
    }

    /**
     * Checked is stored as an int, and only the value 1 counts as checked.
     */
    private int countChecked() {
        int count = 0;

        Logger.d(TAG, "getCheckedCount(), mData.size()=" + items.size());

        for (NotificationBean item : items) {
            if (item.getChecked() == 1) {
                count++;
            }
        }

        return count;
    }

    private void checkAll() {
        for (NotificationBean item : items) {
            item.setChecked(1);
        }
    }

    private void uncheckAll() {
        for (NotificationBean item : items) {
            item.setChecked(0);
        }
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

    /**
     * Removes by object when bean is non-null, otherwise by index. With a null bean the index
     * must be in range or get throws. A bean not in items does nothing.
     */
    public void removeItem(final int index, final NotificationBean bean) {

        NotificationBean target = bean;
        int indexDelete = -1;
        if (target == null) {
            target = items.get(index);
            indexDelete = index;
        } else {
            indexDelete = items.indexOf(bean);
        }

        if (indexDelete == -1) {
            return;
        }

        final NotificationBean item = target;

        items.remove(indexDelete);
        // The index is published before the empty check, so observers get the removed position
        // first. Removing the last item then goes through submitList with an empty list and sets
        // the empty state.
        removedIndex.setValue(indexDelete);
        if (items.isEmpty()) {
            submitList(items);
        }

        // On the save thread, so a save of the whole list queued earlier cannot bring it back.
        TaskExecutor.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int result = item.delete();
                Logger.d(TAG, "delete item: " + bean + ", result = " + result);
                reloadFromDb();
            }
        });
    }

    public void submitList(final List<NotificationBean> data) {

        // Loading ends on every submission, including one that is then skipped.
        loading.setValue(false);

        // A null or empty list only sets the empty flags. lastList, latestItems and the diff stay
        // as they were.
        if (data == null || data.isEmpty()) {
            hasData.setValue(false);
            emptyState.setValue(true);
            return;
        } else {
            if (lastList == null) {
                lastList = data;
            } else if (lastList.size() > data.size()) {
                lastList = data;
                updateCheckState();
                return;
            }
        }

        // Checked after the shorter-list return, so a shorter list does not use up the flag set by
        // updateItem.
        if (ignoreNextUpdate) {
            ignoreNextUpdate = false;
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // Writes into the caller's list, so after the call it holds the service's objects
            // where ids and packages match.
            data.set(i, findMatching(data.get(i)));
        }
        this.latestItems = data;

        // The second argument turns on move detection, and the old side of the diff is items, not
        // the previous submission.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new NotificationDiffCallback(items, data), true);

        diffResult.setValue(result);
        hasData.setValue(true);
        emptyState.setValue(false);
    }

    public SingleLiveEvent<Boolean> getHasData() {
        return hasData;
    }

    /**
     * The check state is recomputed at once from items. The save then runs on the executor, and
     * the flag makes the next submission that passes the empty and shorter checks be skipped.
     */
    public void updateItem(final int pos, final NotificationBean item) {
        updateCheckState();
        ignoreNextUpdate = true;

        TaskExecutor.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = item.save();
                Logger.d(TAG, "update item: " + item + ", result = " + result);
                reloadFromDb();
            }
        });

    }

    public SingleLiveEvent<Boolean> getEmptyState() {
        return emptyState;
    }

    public SingleLiveEvent<DiffUtil.DiffResult> getDiffResult() {
        return diffResult;
    }

    public List<NotificationBean> getItems() {
        return items;
    }

    public List<NotificationBean> getLatestItems() {
        if (latestItems == null) {
            return new ArrayList<>();
        }
        return latestItems;
    }

    public SingleLiveEvent<Integer> getCheckState() {
        return checkState;
    }

    public SingleLiveEvent<Integer> getRemovedIndex() {
        return removedIndex;
    }

    // check state: 0 = none checked, 1 = some checked, 2 = all checked
    public void updateCheckState() {
        // With 3 of 5 checked the state is 1. With 5 of 5 it is 2.
        int checkedCount = countChecked();
        if (checkedCount == 0) {
            checkState.setValue(0);
            anyChecked.setValue(false);
        } else if (checkedCount > 0 && checkedCount < items.size()) {
            checkState.setValue(1);
            // anyChecked is true for a partial selection as well. Only zero checked gives false.
            // An empty list yields state 0.
            anyChecked.setValue(true);
        } else if (checkedCount == items.size()) {
            checkState.setValue(2);
            anyChecked.setValue(true);
        }
    }

    /**
     * With none checked, all items get checked. With any checked, whether some or all, all are
     * cleared. With 2 of 5 checked, all 5 end up unchecked.
     */
    public void toggleAll() {
        int checkedCount = countChecked();

        if (checkedCount == 0) {
            checkAll();
        } else {
            uncheckAll();
        }

        updateCheckState();
        // A copy taken here, so a removal on the main thread cannot change the list while it saves.
        final List<NotificationBean> toSave = new ArrayList<>(items);

        TaskExecutor.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LitePal.saveAll(toSave);
                // The event is posted only after saveAll returns, so listeners read the stored
                // state.
                EventBus.getDefault().post(new NotificationChangedEvent());
            }
        });
    }

    public SingleLiveEvent<Boolean> getAnyChecked() {
        return anyChecked;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (null != disposables) {
            disposables.clear();
        }
    }
}
