/*
 * Checks which notifications the listener service NotifyManagerService captures when it connects.
 * Each test fills the shadow service's active list and names the allowed packages in the
 * preference key_notification_cleaner_listener_app_list. It then calls connect, which waits for
 * the summary notification with id 261 to be posted again as the sign that the sync pass has run.
 * Results are read from the LitePal table of NotificationBean rows, from the static list returned
 * by getNotifications and from the notifications still active.
 */
package com.elnorix.dorvivik.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.bean.NotificationBean;
import com.elnorix.dorvivik.common.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyManagerServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApps.resetProcessState();
    }

    /**
     * The title is a CharSequence so that a styled string can be passed, as the second test does.
     */
    static Notification notification(Context context, CharSequence title, String text) {
        return new Notification.Builder(context, "any")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(text).build();
    }

    @Test
    public void connectingStoresOnlyClearableNotificationsOfListedApps() throws Exception {
        // The list names the phone app, the platform and this app itself, and all three are
        // expected to be skipped anyway, so being listed is not enough.
        Prefs.getInstance().putStringSet("key_notification_cleaner_listener_app_list", new HashSet<>(
                Arrays.asList("com.example.chat", "com.android.phone", "android", app.getPackageName())));
        NotifyManagerService service = Robolectric.setupService(NotifyManagerService.class);
        ShadowNotificationListenerService shadow = shadowOf(service);
        shadow.addActiveNotification("com.example.chat", 1, notification(app, "Hi", "Lunch?"));
        shadow.addActiveNotification("com.example.other", 2, notification(app, "Not listed", "x"));
        shadow.addActiveNotification("com.android.phone", 3, notification(app, "System", "x"));
        shadow.addActiveNotification("android", 4, notification(app, "Platform", "x"));
        shadow.addActiveNotification(app.getPackageName(), 5, notification(app, "Own", "x"));
        // An ongoing notification is not clearable and must be left alone, even when it comes from
        // a listed app.
        Notification ongoing = notification(app, "Ongoing", "x");
        ongoing.flags |= Notification.FLAG_ONGOING_EVENT;
        shadow.addActiveNotification("com.example.chat", 6, ongoing);
        // A notification with a null title is expected to be skipped too.
        shadow.addActiveNotification("com.example.chat", 7, notification(app, null, "No title"));

        connect(service);

        List<NotificationBean> stored = LitePal.findAll(NotificationBean.class);
        // Only id 1 qualifies: a listed, non-system, non-own, clearable notification with a title.
        // It is stored with checked set to 1.
        assertEquals(1, stored.size());
        assertEquals("com.example.chat", stored.get(0).getPackageName());
        assertEquals("Hi", stored.get(0).getTitle());
        assertEquals("Lunch?", stored.get(0).getContent());
        assertEquals(1, stored.get(0).getChecked());
        assertEquals(1, NotifyManagerService.getNotifications().size());
        // The stored one left the status bar; the ignored ones stay there.
        List<Integer> active = new ArrayList<>();
        // Ids 2 to 7 remain in the order they were added, so only id 1 was cancelled.
        for (android.service.notification.StatusBarNotification sbn : service.getActiveNotifications()) {
            active.add(sbn.getId());
        }
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7), active);
    }

    /** Connects and waits for the sync pass to post the summary notification again. */
    private void connect(NotifyManagerService service) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling 261 first makes its reappearance a signal for this connect's pass, even when
        // an earlier pass has already posted it.
        nm.cancel(261);
        service.onListenerConnected();
        // Idles the main looper and sleeps 50 ms per round; the test fails after about 15 s.
        for (int i = 0; shadowOf(nm).getNotification(261) == null; i++) {
            if (i > 300) fail("no summary notification");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A styled title is kept, and connecting again stores and lists nothing twice. */
    @Test
    public void styledTitleIsStoredOnceAcrossReconnects() throws Exception {
        Prefs.getInstance().putStringSet("key_notification_cleaner_listener_app_list",
                new HashSet<>(Arrays.asList("com.example.chat")));
        NotifyManagerService service = Robolectric.setupService(NotifyManagerService.class);
        SpannableString title = new SpannableString("Hi");
        // Bold over both characters, so the title is a Spanned rather than a plain String.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        shadowOf(service).addActiveNotification("com.example.chat", 1, notification(app, title, "Lunch?"));

        connect(service);
        // A second connect must add neither a second row nor a second list entry.
        connect(service);
        List<NotificationBean> stored = LitePal.findAll(NotificationBean.class);
        assertEquals(1, stored.size());
        // The title is stored as the plain text Hi, without its span.
        assertEquals("Hi", stored.get(0).getTitle());
        assertEquals(1, NotifyManagerService.getNotifications().size());
    }
}
