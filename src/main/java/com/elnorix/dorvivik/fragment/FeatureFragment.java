/*
 * Shows the page of feature entries: app manager, similar photos, videos, notification cleaning
 * and device info. bindViews finds the five FeatureView entries and makes this fragment the click
 * listener of each. onClick picks the activity to start from the clicked view's id and passes a
 * source string that marks this page as the entry point. Unlike the result cards, the host
 * activity is not finished, so it stays on the back stack.
 */
package com.elnorix.dorvivik.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.activity.AppManagerActivity;
import com.elnorix.dorvivik.activity.DeviceInfoActivity;
import com.elnorix.dorvivik.activity.NotificationOrganizerActivity;
import com.elnorix.dorvivik.activity.PhotoActivity;
import com.elnorix.dorvivik.activity.VideoActivity;
import com.elnorix.dorvivik.views.FeatureView;

/**
 * 功能集中的页面
 */
public class FeatureFragment extends BaseFragment implements View.OnClickListener {

    private FeatureView appFeature;
    private FeatureView duplicatePhotoFeature;
    private FeatureView videoFeature;
    private FeatureView notificationFeature;
    private FeatureView deviceFeature;

    /**
     * Each of the five entries has this fragment as its listener, so a new entry needs both a
     * lookup here and a case in onClick.
     */
    private void bindViews(View view) {
        appFeature = view.findViewById(R.id.fvApp);
        appFeature.setOnClickListener(this);
        duplicatePhotoFeature = view.findViewById(R.id.fvDp);
        duplicatePhotoFeature.setOnClickListener(this);
        videoFeature = view.findViewById(R.id.fvVideo);
        videoFeature.setOnClickListener(this);
        notificationFeature = view.findViewById(R.id.fvNotify);
        notificationFeature.setOnClickListener(this);
        deviceFeature = view.findViewById(R.id.fvDevice);
        deviceFeature.setOnClickListener(this);
    }

    public static FeatureFragment newInstance() {
        Bundle args = new Bundle();
        FeatureFragment fragment = new FeatureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "FeatureFragment";
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id set in the layout; each case passes its own "advanced_" source
        // string to the activity it starts.
        switch (v.getId()) {
            case R.id.fvApp:
                AppManagerActivity.start(activity, "advanced_app_manager");
                break;
            case R.id.fvDevice:
                DeviceInfoActivity.start(activity, "advanced_device");
                break;
            case R.id.fvDp:
                PhotoActivity.start(activity, "advanced_similar_photo");
                break;
            case R.id.fvNotify:
                NotificationOrganizerActivity.start(activity, "advanced_notification_cleaner");
                break;
            case R.id.fvVideo:
                VideoActivity.start(activity, "advanced_video");
                break;
            // Any other id does nothing.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the entries once the layout has been inflated.
        bindViews(view);
    }
}
