/*
 * Shows a fixed deleting layout for the photo or video screens. The tag passed to newInstance only
 * decides which page name the fragment reports.
 */
package com.elnorix.dorvivik.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivik.app.R;

public class DeletingFragment extends BaseFragment {

    /**
     * Read in onCreate; it stays null without arguments.
     */
    private String deleteTag;

    public static DeletingFragment newInstance(String tag) {
        Bundle args = new Bundle();
        // The key must match the one onCreate reads.
        args.putString("args_delete_tag", tag);
        DeletingFragment fragment = new DeletingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        // Any tag other than "PhotoActivity", null included, gives "VideoDeletingFragment".
        return TextUtils.equals(deleteTag, "PhotoActivity") ? "PhotoDeletingFragment" : "VideoDeletingFragment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deleteTag = getArguments().getString("args_delete_tag");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deleting, container, false);
    }
}
