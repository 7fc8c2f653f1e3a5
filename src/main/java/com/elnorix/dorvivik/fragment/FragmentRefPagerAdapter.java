/*
 * Base pager adapter that records the fragments it is given through weak references, so the list
 * does not keep them alive.
 */
package com.elnorix.dorvivik.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class FragmentRefPagerAdapter extends FragmentPagerAdapter {

    private List<WeakReference<Fragment>> fragments = new ArrayList<>();

    protected FragmentRefPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    protected void addFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        // Duplicates are checked by identity. A reference whose fragment was collected returns
        // null and never matches.
        for (WeakReference<Fragment> ref : fragments) {
            if (ref.get() == fragment) {
                return;
            }
        }

        fragments.add(new WeakReference<>(fragment));
    }
}
