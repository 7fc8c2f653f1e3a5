package com.elnorix.dorvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.fragment.BoostLoadingFragment;
import com.elnorix.dorvivik.fragment.BoostProgressFragment;
import com.elnorix.dorvivik.fragment.OrganizerProgressCallback;
import com.elnorix.dorvivik.fragment.ProgressCallback;

/**
 * Phone boost: BoostLoadingFragment lists the apps to stop, BoostProgressFragment stops the checked
 * ones, and the result screen follows.
 */
public class BoostActivity extends BaseAdActivity implements ProgressCallback,
        OrganizerProgressCallback {

    public static final String TAG = "BoostActivity";

    /**
     * progress is the used-memory percent shown while loading; it travels in the "progress"
     * extra, which the resident notification sets too, and the caller's tag in "source".
     */
    public static void start(Context context, int progress, String source) {
        Intent intent = new Intent(context, BoostActivity.class);
        intent.putExtra("progress", progress);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "page_boost";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        addFragment(BoostLoadingFragment.newInstance(getIntent().getIntExtra("progress", 0)));
    }

    @Override
    public void onFinish() {
        addFragment(BoostProgressFragment.newInstance());
    }

    @Override
    public void onCompleted(int resultText) {
        showResult(TAG, resultText);
    }

    @Override
    public void onResult(int resultText) {
        showResult(TAG, resultText);
    }

    @Override
    public void onProgressFinished() {
    }
}
