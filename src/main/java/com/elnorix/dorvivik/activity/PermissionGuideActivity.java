package com.elnorix.dorvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvivik.app.R;

/**
 * A short guide shown over a system settings screen, telling the user which switch to turn on.
 */
public class PermissionGuideActivity extends BaseAppCompatActivity {

    /**
     * type 1: the notification-access settings.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PermissionGuideActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "page_permission_guide";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);

        TextView guideText = findViewById(R.id.tv_guide);
        // Notification access is the one type there is.
        guideText.setText(getString(R.string.guide_notification_listener,
                getString(R.string.app_name)));

        Button okButton = findViewById(R.id.btn_guide_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
