/*
 * Inflates a fixed layout and supplies a page name through getPageName; it keeps no state and sets
 * no listeners.
 */
package com.elnorix.dorvivik.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivik.app.R;

/**
 * 没有清理权限时显示的页面
 */

public class CleanNoPermissionFragment extends BaseFragment {

    /**
     * Attaches an empty argument Bundle, which nothing in this class reads.
     */
    public static CleanNoPermissionFragment newInstance() {
        Bundle args = new Bundle();

        CleanNoPermissionFragment fragment = new CleanNoPermissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "CleanNoPermissionFragment";
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean_no_permission, container, false);
    }
}
