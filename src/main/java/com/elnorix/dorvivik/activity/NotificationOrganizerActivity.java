package com.elnorix.dorvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.fragment.NotificationOrganizerLoadFragment;
import com.elnorix.dorvivik.fragment.NotificationOrganizerProgressFragment;
import com.elnorix.dorvivik.fragment.ScanListener;
import com.elnorix.dorvivik.service.NotifyManagerService;
import com.elnorix.dorvivik.util.NotificationHelper;

/**
 * Notification organizer: lists the notifications NotifyManagerService stored, clears the checked
 * ones and ends on the result screen. Without notification access it first sends the user to the
 * system settings.
 */
public class NotificationOrganizerActivity extends BaseAdActivity implements ScanListener {

    public static final String TAG = "NotificationOrganizerActivity";

    /**
     * Request code NotificationHelper.openNotificationListenerSettings starts the settings with.
     */
    public static final int REQUEST_NOTIFICATION_LISTENER = 1002;

    public static void start(Context context, String source) {
        Intent intent = new Intent(context, NotificationOrganizerActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "page_notification_organizer";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_organizer);
        setTitle(R.string.organizer_title);
        if (NotificationHelper.isNotificationListenerEnabled(this)) {
            showNotifications();
        } else {
            NotificationHelper.openNotificationListenerSettings(this);
        }
    }

    private void showNotifications() {
        NotifyManagerService.start(this);
        addFragment(NotificationOrganizerLoadFragment.newInstance());
    }

    /**
     * Back from the access settings: the list opens once access is on, otherwise the screen
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTIFICATION_LISTENER) {
            if (NotificationHelper.isNotificationListenerEnabled(this)) {
                showNotifications();
            } else {
                finish();
            }
        }
    }

    /**
     * The clear button: the progress screen deletes the checked notifications.
     */
    @Override
    public void onClearRequested() {
        addFragment(NotificationOrganizerProgressFragment.newInstance());
    }

    /**
     * The clearing is done: the result screen follows.
     */
    @Override
    public void onClearFinished() {
        AdCompleteFragment fragment = AdCompleteFragment.newInstance(TAG);
        fragment.setHintText(getString(R.string.organizer_cleaned));
        addFragment(fragment);
    }
}
