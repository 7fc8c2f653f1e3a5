package com.elnorix.dorvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.fragment.CleanLoadingFragment;
import com.elnorix.dorvivik.fragment.CleanNoPermissionFragment;
import com.elnorix.dorvivik.fragment.CleanProgressFragment;
import com.elnorix.dorvivik.fragment.OrganizerProgressCallback;
import com.elnorix.dorvivik.fragment.ProgressCallback;

/**
 * Junk clean screen: CleanLoadingFragment scans and lists the junk, CleanProgressFragment cleans
 * the checked items, and AdCompleteFragment shows the result. Without storage permission it shows
 * only the no-permission fragment.
 */
public class CleanActivity extends BaseAdActivity implements OrganizerProgressCallback, ProgressCallback {

    public static final String TAG = "CleanActivity";

    /**
     * The caller's source tag travels in the "source" extra.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, CleanActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    private void showProgressFragment() {
        addFragment(CleanProgressFragment.newInstance());
    }

    @Override
    protected String getPageName() {
        return "page_clean";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        if (hasStoragePermission()) {
            addFragment(new CleanLoadingFragment());
        } else {
            addFragment(CleanNoPermissionFragment.newInstance());
        }
    }

    /**
     * The loading fragment ends here with the nothing-to-clean text.
     */
    @Override
    public void onResult(int resultText) {
        showResult(TAG, resultText);
    }

    /**
     * The user tapped Clean: the selection is final, so the cleaning starts.
     */
    @Override
    public void onProgressFinished() {
        showProgressFragment();
    }

    @Override
    public void onFinish() {
        showProgressFragment();
    }

    /**
     * The progress fragment ends here once every checked item is cleaned.
     */
    @Override
    public void onCompleted(int resultText) {
        showResult(TAG, resultText);
    }
}
