/*
 * Keeps a list of app entries, sorts it by one of three keys and shows it in a vertical
 * RecyclerView with dividers, then applies size updates and removals. A caller passes in the sort
 * type and entries through setData. onViewCreated finds the RecyclerView, and onActivityCreated,
 * which runs after it, sets up the layout and calls setupAdapter to sort and attach the adapter.
 * updatePkgSize and removeByPackage change the same list. Before the adapter exists they only
 * change data, and after that they also redraw one row or the whole list.
 */
package com.elnorix.dorvivik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.adapter.AppAdapter;
import com.elnorix.dorvivik.bean.AppInfo;
import com.elnorix.dorvivik.util.AppContextUtils;
import com.elnorix.dorvivik.util.InitialUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListFragment extends Fragment {

    /**
     * Set in onActivityCreated and used there for the layout manager and divider, and by
     * setupAdapter for the adapter, so it is null before that callback.
     */
    private Context activity;
    private RecyclerView recyclerView;
    /**
     * Never reassigned, only cleared, refilled or shrunk in place, so the adapter built from this
     * object keeps working on the same list.
     */
    private List<AppInfo> appInfos = new ArrayList<>();
    private AppAdapter adapter;
    // 0 = by last update time, 1 = by package size, otherwise by name
    private int sortType;

    /**
     * Sorts before attaching, so the first draw is already in order. An adapter that already
     * exists is kept, so a second call only re-sorts the list and attaches the adapter to the
     * current RecyclerView.
     */
    private void setupAdapter() {
        sortItems();

        if (adapter == null) {
            adapter = new AppAdapter(activity, appInfos);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void refreshItem(int itemPos, long pkgSize) {
        // Before the view exists there is nothing to redraw; setupAdapter sorts the stored size in.
        if (adapter == null) {
            return;
        }
        // With size ordering, a new size can move the entry, so the list is sorted ascending again
        // and fully redrawn instead of one row. Sizes 300, 100, 200 become 100, 200, 300.
        if (sortType == 1) {
            Collections.sort(appInfos, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo o1, AppInfo o2) {
                    if (o1.getPkgSize() > o2.getPkgSize()) {
                        return 1;
                    } else if (o1.getPkgSize() == o2.getPkgSize()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            adapter.notifyDataSetChanged();
            return;
        }
        // For other orders only the row at itemPos is redrawn. The holder is null when that row is
        // off screen, and then nothing is drawn, though the size is already stored in the list.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(itemPos);
        if (viewHolder != null && viewHolder instanceof AppAdapter.AppViewHolder) {
            ((AppAdapter.AppViewHolder) viewHolder).updateSize(pkgSize);
        }
    }

    /**
     * All three orders are ascending: type 0 puts the oldest update first, type 1 the smallest
     * size first, and any other value compares the InitialUtils initials of the app names.
     * Collections.sort is stable, so equal keys keep their incoming order.
     */
    private void sortItems() {
        Collections.sort(appInfos, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                if (sortType == 0) {
                    if (o1.getLastUpdateTime() > o2.getLastUpdateTime()) {
                        return 1;
                    } else if (o1.getLastUpdateTime() == o2.getLastUpdateTime()) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else if (sortType == 1) {
                    if (o1.getPkgSize() > o2.getPkgSize()) {
                        return 1;
                    } else if (o1.getPkgSize() == o2.getPkgSize()) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return InitialUtils.getInitial(o1.getAppName())
                            .compareTo(InitialUtils.getInitial(o2.getAppName()));
                }
            }
        });
    }

    /**
     * Copies the entries into the fragment's own list but neither sorts nor notifies the adapter.
     * Only setupAdapter sorts, so it takes effect in order when called before onActivityCreated.
     */
    public void setData(int sortType, List<AppInfo> appInfos) {
        this.sortType = sortType;
        this.appInfos.clear();
        this.appInfos.addAll(appInfos);
    }

    /**
     * Matches on package name with the null-tolerant TextUtils.equals and updates only the first
     * match. The stored size is set before refreshItem, so a re-sort by size already sees the new
     * value.
     */
    public void updatePkgSize(AppInfo appInfo) {
        for (int i = 0; i < appInfos.size(); i++) {
            AppInfo info = appInfos.get(i);
            if (TextUtils.equals(info.getPackname(), appInfo.getPackname())) {
                appInfos.get(i).setPkgSize(appInfo.getPkgSize());
                refreshItem(i, appInfo.getPkgSize());
                break;
            }
        }
    }

    public void removeByPackage(String packageName) {
        for (int i = 0; i < appInfos.size(); i++) {
            // packageName must not be null, since equals is called on it. Only the first matching
            // entry is removed, and then the whole list is redrawn.
            if (packageName.equals(appInfos.get(i).getPackname())) {
                appInfos.remove(i);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // recyclerView was set in onViewCreated, which runs before this callback, so it is ready
        // to configure here.
        if (isAdded()) {
            activity = getActivity();
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            // The divider drawable comes from the application context's resources, not from the
            // activity.
            dividerItemDecoration.setDrawable(AppContextUtils.getAppContext().getResources().getDrawable(R.drawable.app_list_divider_shape));
            recyclerView.addItemDecoration(dividerItemDecoration);
            setupAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_applist, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyerView_app);
    }
}
