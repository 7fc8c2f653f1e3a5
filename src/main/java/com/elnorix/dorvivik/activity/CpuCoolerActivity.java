package com.elnorix.dorvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.fragment.CpuCoolerCooldownFragment;
import com.elnorix.dorvivik.fragment.CpuCoolerScanFragment;
import com.elnorix.dorvivik.fragment.ScanFragmentListener;

/**
 * CPU cooler: the temperature scan, then the cooldown, then the result screen.
 */
public class CpuCoolerActivity extends BaseAdActivity implements ScanFragmentListener {

    public static final String TAG = "CpuCoolerActivity";

    /**
     * The caller's source tag travels in the "source" extra.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, CpuCoolerActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "page_cpu_cooler";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        addFragment(CpuCoolerScanFragment.newInstance());
    }

    @Override
    public void onScanFinished() {
        addFragment(CpuCoolerCooldownFragment.newInstance());
    }

    @Override
    public void onCooldownFinished() {
        showResult(TAG, R.string.cpu_cooled);
    }
}
