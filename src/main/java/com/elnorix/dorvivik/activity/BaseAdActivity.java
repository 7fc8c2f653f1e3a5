package com.elnorix.dorvivik.activity;

import android.Manifest;
import android.support.v4.app.Fragment;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of screens that may show ads. Ads are not part of this build: no ad view is ever filled
 * and back presses are never taken by an exit ad.
 */
public abstract class BaseAdActivity extends BaseAppCompatActivity {

    protected static final int REQUEST_STORAGE_PERMISSION = 2002;

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set while the exit screen is shown.
     */
    protected boolean exiting;

    protected boolean isAdEnabled() {
        return true;
    }

    /**
     * True when the back press was handled here; with no exit ad it never is.
     */
    protected boolean handleBackPressed() {
        return false;
    }

    protected boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, STORAGE_PERMISSIONS);
    }

    /**
     * True when storage may be read and written; otherwise the permissions are requested and
     * false is returned.
     */
    protected boolean checkStoragePermission() {
        if (hasStoragePermission()) {
            return true;
        }
        EasyPermissions.requestPermissions(this, getString(R.string.permission_sdcard_phone),
                REQUEST_STORAGE_PERMISSION, STORAGE_PERMISSIONS);
        return false;
    }

    /**
     * Replaces whatever is shown in fl_container with fragment.
     */
    protected void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the result screen of the job tagged tag, with resultText (a string resource) as its
     * hint.
     */
    protected void showResult(String tag, int resultText) {
        AdCompleteFragment successFragment = AdCompleteFragment.newInstance(tag);
        successFragment.setHintText(getString(resultText));

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_bottom_in, R.anim.fragment_top_out)
                .replace(R.id.fl_container, successFragment)
                .commitAllowingStateLoss();
    }
}
