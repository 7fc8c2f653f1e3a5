/*
 * Binds one AppInfo into a title-less layout when the dialog is created. The cancel button only
 * dismisses. The uninstall button sends a system delete request for the package and dismisses at
 * once, without waiting for the outcome.
 */
package com.elnorix.dorvivik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.AppInfo;
import com.elnorix.dorvivik.common.DateFormatter;
import com.elnorix.dorvivik.util.StorageHelper;

/**
 * Shows one app's icon, name, version, package, size and last update, with an uninstall action
 * that asks the system to remove the package. The app manager drops the package from its tabs
 * when the removal broadcast arrives.
 */
public class AppDetailDialog extends Dialog {

    /**
     * Read only in onCreate and uninstall, so the dialog shows the object's values as they stand
     * when the views are bound.
     */
    private final AppInfo appInfo;

    public AppDetailDialog(Context context, AppInfo appInfo) {
        super(context);
        this.appInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; called after content is set it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_detail);

        ((ImageView) findViewById(R.id.iv_app_detail_icon)).setImageDrawable(appInfo.getAppIcon());
        ((TextView) findViewById(R.id.tv_app_detail_name)).setText(appInfo.getAppName());
        ((TextView) findViewById(R.id.tv_app_detail_version)).setText(
                getContext().getString(R.string.app_detail_version, appInfo.getVersion()));
        ((TextView) findViewById(R.id.tv_app_detail_package)).setText(
                getContext().getString(R.string.app_detail_package, appInfo.getPackname()));
        ((TextView) findViewById(R.id.tv_app_detail_size)).setText(
                getContext().getString(R.string.app_detail_size, StorageHelper.formatFileSize(appInfo.getPkgSize())));
        ((TextView) findViewById(R.id.tv_app_detail_update)).setText(
                getContext().getString(R.string.app_detail_update, DateFormatter.formatDate(appInfo.getLastUpdateTime())));

        findViewById(R.id.btn_app_detail_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_app_detail_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstall();
            }
        });
    }

    private void uninstall() {
        // The "package:" URI names the app for ACTION_DELETE, so the system uninstaller acts on
        // exactly this package.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appInfo.getPackname()));
        getContext().startActivity(intent);
        // Dismissing right after starting the request closes the dialog whether the user later
        // confirms or backs out of the removal.
        dismiss();
    }
}
