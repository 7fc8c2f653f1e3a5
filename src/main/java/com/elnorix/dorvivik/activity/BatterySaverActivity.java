package com.elnorix.dorvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.fragment.BatterySaverProgressFragment;
import com.elnorix.dorvivik.fragment.BatterySaverScanFragment;
import com.elnorix.dorvivik.fragment.ProgressCallback;

/**
 * Battery saver: BatterySaverScanFragment ranks the draining apps, BatterySaverProgressFragment
 * stops the checked ones, and the result screen follows. The layout's Toolbar (id toolbar) is the
 * action bar; the result screen recolours it.
 */
public class BatterySaverActivity extends BaseAdActivity implements ProgressCallback {

    public static final String TAG = "BatterySaverActivity";

    /**
     * The caller's source tag travels in the "source" extra.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, BatterySaverActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "page_battery_saver";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);
        addFragment(BatterySaverScanFragment.newInstance());
    }

    @Override
    public void onFinish() {
        addFragment(BatterySaverProgressFragment.newInstance());
    }

    @Override
    public void onCompleted(int resultText) {
        showResult(TAG, resultText);
    }
}
