/*
 * Shows the empty state for the photo or video screens. The tag given to newInstance is read in
 * onCreate. onViewCreated binds the icon and text, and onActivityCreated fills them with the photo
 * or video resources that match the tag. Any other tag leaves the layout's defaults in place.
 */
package com.elnorix.dorvivik.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivik.app.R;

public class EmptyStateFragment extends BaseFragment {

    private TextView emptyDescription;
    private ImageView emptyIcon;
    /**
     * Chooses both the page name and the empty content; null when the fragment has no arguments.
     */
    private String activityTag;

    public static EmptyStateFragment newInstance(String tag) {
        Bundle args = new Bundle();
        args.putString("args_tag", tag);
        EmptyStateFragment fragment = new EmptyStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        emptyIcon = view.findViewById(R.id.iv_empty_icon);
        emptyDescription = view.findViewById(R.id.tv_empty_description);
    }

    @Override
    protected String getPageName() {
        // Any tag other than "PhotoActivity", null included, is reported as the video page.
        return TextUtils.equals(activityTag, "PhotoActivity") ? "PhotoEmptyFragment" : "VideoEmptyFragment";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views were bound in onViewCreated, which runs before this method, so they can be
        // filled here.
        if (isAdded()) {
            if (TextUtils.equals(activityTag, "PhotoActivity")) {
                emptyIcon.setImageResource(R.drawable.photo_similar_empty_icon);
                emptyDescription.setText(R.string.empty_duplicate_photos);
            } else if (TextUtils.equals(activityTag, "VideoActivity")) {
                emptyIcon.setImageResource(R.drawable.video_empty_icon);
                emptyDescription.setText(R.string.empty_videos);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activityTag = getArguments().getString("args_tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onActivityCreated, which writes to emptyIcon and emptyDescription.
        bindViews(view);
    }
}
