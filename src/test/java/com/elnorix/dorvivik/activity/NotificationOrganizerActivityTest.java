/*
 * Robolectric tests for the notification organizer. Access is granted by writing the
 * notification-listener secure setting, and notifications are fed to NotifyManagerService by hand.
 * Intercepted notifications are stored through LitePal and counted in a summary notification whose
 * RemoteViews title the tests read. The tests then drive the list's check marks, select-all and
 * clear, plus a race between a background save and a row removal. They also cover the path through
 * the settings screen when access is missing. The helper waitFor mixes looper idling with short
 * real sleeps because saves and loads run on background executors.
 */
package com.elnorix.dorvivik.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.bean.NotificationBean;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.common.executor.TaskExecutor;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.fragment.NotificationOrganizerLoadFragment;
import com.elnorix.dorvivik.fragment.NotificationOrganizerLoadViewModel;
import com.elnorix.dorvivik.service.NotifyManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.elnorix.dorvivik.TestApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationOrganizerActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApps.resetProcessState();
    }

    private void setAccess(String listeners) {
        // The listener-access check reads this secure setting; an empty string means no component
        // is allowed.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listeners);
    }

    private void grantAccess() {
        setAccess(new ComponentName(app, NotifyManagerService.class).flattenToString());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round idles 50 ms of looper time and sleeps 20 ms of real time. After about 300
        // rounds, roughly 6 s of wall time, the test fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 300) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void post(NotifyManagerService service, String pkg, String title, String text) {
        // The channel id "any" is arbitrary; a posted notification needs only an icon, title and
        // text.
        Notification notification = new Notification.Builder(service, "any")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(text).build();
        // The shadow records the notification as active, then the matching StatusBarNotification
        // is passed to the service as the system would.
        String key = shadowOf(service).addActiveNotification(pkg, 1, notification);
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) service.onNotificationPosted(sbn);
        }
    }

    private String summaryTitle() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 261 is the summary notification's id. Its RemoteViews are inflated to read the title,
        // and "" when absent keeps startsWith checks waiting.
        Notification summary = shadowOf(nm).getNotification(261);
        return summary == null ? "" : text(summary.contentView.apply(app, null), R.id.tv_title);
    }

    private static List<NotificationBean> stored() {
        return LitePal.findAll(NotificationBean.class);
    }

    private static int icon(View root, int id) {
        // Returns the drawable's source resource id, so check-mark states compare as R.drawable
        // ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(RecyclerView list, int position) {
        // Valid only after waitFor has seen the rows laid out; an unbound position has no holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment shown(Activity activity) {
        return ((NotificationOrganizerActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void postedNotificationsAreListedAndCheckedOnesCleared() throws Exception {
        grantAccess();
        // Both packages are on the listener's app list, so their notifications are intercepted.
        Prefs.getInstance().putStringSet("key_notification_cleaner_listener_app_list",
                new HashSet<>(Arrays.asList("com.example.chat", "com.example.mail")));
        NotifyManagerService service = Robolectric.setupService(NotifyManagerService.class);
        post(service, "com.example.chat", "Hi", "Lunch?");
        // The summary's title begins with the stored count, so "1 " then "2 " shows each post was
        // recorded.
        waitFor(() -> summaryTitle().startsWith("1 "));
        post(service, "com.example.mail", "Invoice", "Due today");
        waitFor(() -> summaryTitle().startsWith("2 "));
        // Intercepted notifications are taken off the active list once stored.
        assertEquals(0, service.getActiveNotifications().length);

        ActivityController<NotificationOrganizerActivity> controller =
                Robolectric.buildActivity(NotificationOrganizerActivity.class).setup();
        NotificationOrganizerActivity activity = controller.get();
        // With access already granted, the organizer starts no settings or guide screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        RecyclerView list = activity.findViewById(R.id.recyerView_notify);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Hi", text(row(list, 0), R.id.tv_title));
        assertEquals("Lunch?", text(row(list, 0), R.id.tv_content));
        assertEquals("Invoice", text(row(list, 1), R.id.tv_title));

        row(list, 0).findViewById(R.id.iv_check).performClick();
        // The uncheck reaches the database asynchronously; stored().get(0) is the first bean
        // saved, "Hi".
        waitFor(() -> stored().get(0).getChecked() == 0);
        activity.findViewById(R.id.btn_clear).performClick();
        waitFor(() -> shown(activity) instanceof AdCompleteFragment);
        // Clear removes only the checked row ("Invoice"). One stored bean remains and the summary
        // count drops back to 1.
        waitFor(() -> stored().size() == 1 && summaryTitle().startsWith("1 "));
        assertEquals("Hi", stored().get(0).getTitle());
        // Taking the controller down ends the activity before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void selectAllAndCheckMarksFollowEachOther() throws Exception {
        grantAccess();
        for (String title : new String[]{"One", "Two"}) {
            NotificationBean bean = new NotificationBean();
            bean.setPackageName("com.example.chat");
            bean.setTitle(title);
            bean.setChecked(1);
            // Two stored beans, both checked, so the screen opens with select-all fully on.
            bean.save();
        }
        ActivityController<NotificationOrganizerActivity> controller =
                Robolectric.buildActivity(NotificationOrganizerActivity.class).setup();
        Activity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyerView_notify);
        View screen = activity.getWindow().getDecorView();
        View clear = activity.findViewById(R.id.btn_clear);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(R.drawable.ic_circle_check, icon(screen, R.id.iv_select_all));

        row(list, 0).findViewById(R.id.iv_check).performClick();
        assertEquals(R.drawable.notification_organizer_load_unchecked, icon(row(list, 0), R.id.iv_check));
        // One of two checked gives the partial select-all icon, and clear stays clickable.
        assertEquals(R.drawable.ic_circle_not_all_checked, icon(screen, R.id.iv_select_all));
        assertTrue(clear.isClickable());
        waitFor(() -> stored().get(0).getChecked() == 0);

        // Some checked: select-all clears every mark and the clear button stops working.
        activity.findViewById(R.id.ll_select_all).performClick();
        assertEquals(R.drawable.ic_circle_uncheck, icon(screen, R.id.iv_select_all));
        assertFalse(clear.isClickable());
        // Select-all updates the icon at once, but the database and the second row follow later,
        // so both are awaited.
        waitFor(() -> stored().get(1).getChecked() == 0
                && icon(row(list, 1), R.id.iv_check) == R.drawable.notification_organizer_load_unchecked);

        // None checked: select-all checks them all.
        activity.findViewById(R.id.ll_select_all).performClick();
        // From none checked, select-all checks every row and clear becomes clickable again.
        assertEquals(R.drawable.ic_circle_check, icon(screen, R.id.iv_select_all));
        assertTrue(clear.isClickable());
        waitFor(() -> stored().get(0).getChecked() == 1 && stored().get(1).getChecked() == 1);
        controller.pause().stop().destroy();
    }

    @Test
    public void removingARowWhileSelectAllSavesStillSavesTheRest() throws Exception {
        // saving opens once the first save has begun; release lets it return. Together they pause
        // the save loop mid-way.
        CountDownLatch saving = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        NotificationBean first = new NotificationBean() {
            @Override
            public boolean save() {
                // This save stores nothing, so the first bean never reaches the database.
                saving.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return true;
            }
        };
        NotificationBean second = new NotificationBean();
        NotificationBean third = new NotificationBean();
        third.setTitle("Three");
        NotificationOrganizerLoadViewModel model = new NotificationOrganizerLoadViewModel(app);
        // Items are put straight into the view model's list, without any activity.
        model.getItems().addAll(Arrays.asList(first, second, third));

        model.toggleAll();
        // toggleAll saves on another thread, so the test waits here until that save is blocked on
        // the first bean.
        assertTrue(saving.await(5, TimeUnit.SECONDS));
        // Swiped away while the first row is being saved.
        model.removeItem(1, null);
        release.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // This task is queued behind the save work, and its run marks the point where that work
        // has drained.
        TaskExecutor.getSingleExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The first bean's save stored nothing and the second was removed, so only the third is
        // persisted, checked by toggleAll.
        assertEquals(1, stored().size());
        assertEquals("Three", stored().get(0).getTitle());
        assertEquals(1, stored().get(0).getChecked());
    }

    @Test
    public void withoutAccessSendsUserToSettingsWithGuideThenListsOnReturn() throws Exception {
        setAccess(""); // not absent: the support library keeps the last list it read meanwhile
        Activity activity = Robolectric.buildActivity(NotificationOrganizerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Without access no fragment is shown in the container.
        assertNull(shown(activity));
        // The guide follows after about a second; started activities come back newest first.
        waitFor(() -> shadow.peekNextStartedActivity() != null
                && shadow.peekNextStartedActivity().getComponent() != null);
        assertEquals(PermissionGuideActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        // One for-result entry is skipped so the next one is the settings request.
        shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
        // 1002 is the request code the organizer uses for the settings screen.
        assertEquals(1002, settings.requestCode);

        grantAccess();
        // Access is granted before the result comes back, so the returned activity now finds
        // permission and shows the list page.
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof NotificationOrganizerLoadFragment);
    }
}
