/*
 * Main screen: a ViewPager of home, feature and setting fragments is kept in step with a bottom
 * navigation bar in both directions. onCreate records the last-use time, wires the views, asks for
 * storage permissions, acts on launch extras and refreshes the resident notification. Launch
 * extras either open a browser or forward the user to another exported page. Back returns to the
 * home tab first, then defers to handleBackPressed, and only then asks for exit confirmation. When
 * the inherited exiting flag is set on resume, the pager and bar are hidden and an exit animation
 * plays.
 */
package com.elnorix.dorvivik.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.UpdateNewInfo;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.fragment.BaseFragment;
import com.elnorix.dorvivik.fragment.FeatureFragment;
import com.elnorix.dorvivik.fragment.HomeFragment;
import com.elnorix.dorvivik.fragment.SettingFragment;
import com.elnorix.dorvivik.util.BrowserUtils;
import com.elnorix.dorvivik.util.NotificationHelper;
import com.elnorix.dorvivik.views.BottomNavigationViewEx;

import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAdActivity {
    private ViewPager viewPager;
    private BottomNavigationViewEx navigationView;

    private ConstraintLayout exitLayout;
    private LottieAnimationView exitAnimation;


    /**
     * Three page/tab fragments.
     */
    private SettingFragment settingFragment = SettingFragment.newInstance();
    private HomeFragment homeFragment = HomeFragment.newInstance();
    private FeatureFragment featureFragment = FeatureFragment.newInstance();

    private q.rorbin.badgeview.Badge badgeView = null;
    private UpdateNewInfo updateInfo = null;

    public static void start(Context context) {
        startWithExtras(context, null);
    }

    /**
     * Extras are optional; when present they reach handleIntentExtras in the new activity.
     */
    public static void startWithExtras(Context context, Bundle extras) {
        Intent startIntent = new Intent(context, MainActivity.class);
        if (null != extras) {
            startIntent.putExtras(extras);
        }
        context.startActivity(startIntent);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    /**
     * Field initializers run in declaration order, so the three fragments above already exist
     * here; the indices, 0 home, 1 feature and 2 setting, are what both listeners rely on.
     */
    private BaseFragment[] pages = {homeFragment, featureFragment, settingFragment};

    /**
     * Make sure the order must be the same as the corresponding pages/tab fragments.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Returning true shows the tapped item as selected; unknown ids return false and leave the
        // selection unchanged.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    viewPager.setCurrentItem(0);
                    return true;

                case R.id.navigation_dashboard:
                    viewPager.setCurrentItem(1);
                    return true;

                case R.id.navigation_notifications:
                    // The badge is optional, so the call is guarded.
                    if (null != badgeView) {
                        badgeView.a(0);
                    }
                    viewPager.setCurrentItem(2);
                    return true;
            }
            return false;
        }

    };

    private void initViews() {
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(navListener);

        viewPager = findViewById(R.id.vpFragment);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The setting badge is shown only when both a badge and update info are present,
                // using the update's version name.
                if (position == 2 && badgeView != null && updateInfo != null) {
                    settingFragment.showBadge(updateInfo.getVersionName());
                }
                // Menu item index equals page position, so swiping checks the matching nav item.
                navigationView.getMenu().getItem(position).setChecked(true);
            }
        });
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        // A limit of 2 with three pages keeps every fragment alive, whichever tab is current.
        viewPager.setOffscreenPageLimit(2);

        exitLayout = findViewById(R.id.cl_exit);
        exitAnimation = findViewById(R.id.lav_exit);
    }

    private void initPlaceholder() {
    }

    class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same preconstructed instances; FragmentPagerAdapter asks only when no
            // fragment is already attached for that position.
            return pages[position];
        }
    }

    private void recordLastUseTime() {
        // Stores the current epoch milliseconds under "last_main_use_time".
        Prefs.getInstance().putLong("last_main_use_time", System.currentTimeMillis());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recordLastUseTime();

        initViews();

        // The permission result arrives asynchronously; the returned flag is ignored here.
        checkStoragePermission();

        handleIntentExtras();

        NotificationHelper.refreshResidentNotification(this);

        initPlaceholder();

    }

    /**
     * Logs every extra, then acts on "pageName": "redirectBrowser" opens the "url" extra, and any
     * other value is treated as a fully qualified activity class name in this package.
     */
    private void handleIntentExtras() {
        Intent intent = getIntent();
        if (null == intent) return;
        Bundle extras = intent.getExtras();
        if (null == extras) return;
        try {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                //Log all intent info.
                Logger.log("Key: " + key + " Value: " + extras.get(key));
            }

            String pageName = extras.getString("pageName");
            // A missing or empty pageName means no redirect.
            if (TextUtils.isEmpty(pageName)) return;

            if (TextUtils.equals("redirectBrowser", pageName)) {
                String url = extras.getString("url");
                Logger.log("redirectBrowser：" + url);
                BrowserUtils.openBrowser(this, url);
                return;
            }

            // Only a page that other apps may start anyway (exported, as the junk-detected page is),
            // and not this one again.
            ActivityInfo page = getPackageManager().getActivityInfo(new ComponentName(this, pageName), 0);
            // The lookup above throws when no such activity is declared in this package, which the
            // catch below absorbs.
            if (!page.exported || TextUtils.equals(page.name, getComponentName().getClassName())) return;
            // All extras, including pageName, are forwarded to the target page.
            Intent startIntent = new Intent(this, Class.forName(pageName));
            startIntent.putExtras(extras);
            Logger.log("redirect to page：" + pageName);
            startActivity(startIntent);
        } catch (Exception e) {
            // Any failure only prints the stack trace; the main screen still opens normally.
            e.printStackTrace();
        }
    }

    private void showExitSnackbar() {
        // The app closes only when OK is tapped; otherwise the snackbar disappears after its long
        // duration and nothing happens.
        Snackbar.make(navigationView, R.string.exit_confirm, Snackbar.LENGTH_LONG)
                .setAction(getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so destruction before initViews finished cannot throw.
        if (null != exitAnimation) exitAnimation.cancelAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back first returns to the home tab; only on home does it try the inherited handler, then
        // confirmation.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else if (!handleBackPressed()) {
            showExitSnackbar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The exit animation replaces the pager and nav bar whenever the inherited exiting flag is
        // set on resume.
        if (exiting) {
            viewPager.setVisibility(View.GONE);
            navigationView.setVisibility(View.GONE);
            exitLayout.setVisibility(View.VISIBLE);
            exitAnimation.playAnimation();
        }

    }

    /**
     * Both read and write access must be granted for the check to pass.
     */
    protected String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected boolean checkStoragePermission() {
        // Returns true only when both are granted; otherwise it requests them with
        // REQUEST_STORAGE_PERMISSION and returns false before the user answers.
        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            Logger.log("hasPermissions");
            return true;
        } else {
            Logger.log("reuest permission");
            EasyPermissions.requestPermissions(this, getString(R.string.permission_sdcard_phone), REQUEST_STORAGE_PERMISSION, storagePermissions);
            return false;
        }
    }

    /**
     * May return null when no update info has been set.
     */
    public UpdateNewInfo getUpdateInfo() {
        return updateInfo;
    }

}
