/*
 * Tells DiffUtil how two notification lists differ. Items count as the same entry when both their
 * id and their package name match. Because areContentsTheSame always returns false, every matched
 * item is also reported as changed and gets rebound. A null list counts as size zero.
 */
package com.elnorix.dorvivik.fragment;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.elnorix.dorvivik.bean.NotificationBean;

import java.util.List;

public class NotificationDiffCallback extends DiffUtil.Callback {

    private List<NotificationBean> oldList;
    private List<NotificationBean> newList;

    public NotificationDiffCallback(List<NotificationBean> oldList, List<NotificationBean> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Returning false means every item that DiffUtil matches is sent as a change, even when
        // nothing in it differs.
        return false;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final NotificationBean oldItem = oldList.get(oldItemPosition);
        final NotificationBean newItem = newList.get(newItemPosition);
        // Both the id and the package must match; the same id under another package counts as a
        // different item.
        return oldItem.getId() == newItem.getId() && TextUtils.equals(oldItem.getPackageName(), newItem.getPackageName());
    }

    @Override
    public int getNewListSize() {
        // A null list counts as empty, so DiffUtil never indexes into it.
        return newList != null ? newList.size() : 0;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }
}
