/*
 * Shows an about screen with the app name, the installed version name read from the package
 * manager, and an underlined policy link whose clicks this activity handles. Callers open it
 * through start, which works from any Context.
 */
package com.elnorix.dorvivik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dorvivik.app.R;

/**
 * 关于我们
 */

public class AboutusActivity extends BaseAppCompatActivity
        implements View.OnClickListener {

    private TextView appNameView;
    private TextView versionView;
    private TextView policyView;

    /**
     * Builds an explicit intent for this screen; when given an Activity context, the screen joins
     * the caller's task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutusActivity.class);
        if (!(context instanceof Activity)) {
            // Outside an activity there is no task to join, so the screen starts its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "page_aboutus";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        initViews();
    }

    private void initViews() {
        appNameView = findViewById(R.id.aboutus_app_name);
        versionView = findViewById(R.id.aboutus_app_version);
        appNameView.setText(R.string.app_name);
        try {
            // Looks up this app's own package, so a NameNotFoundException is only logged and the
            // version view keeps whatever text the layout gave it.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            versionView.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        policyView = findViewById(R.id.aboutus_service_policy);
        // setFlags replaces all of the paint's flags with the underline flag rather than adding it
        // to them.
        policyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aboutus_service_policy:
                break;
        }
    }
}
