/*
 * Builds, shows and cancels this app's notifications, all posted to channel "102": a resident
 * notification with shortcut buttons (id 102), an ongoing summary of notifications from other apps
 * (id 261), and one-off feature reminders (ids 4097 to 4100). The resident notification follows a
 * stored preference. The notification manager is cached in a static field on first use. It also
 * opens the system notification-listener settings and, through the shared RxTimer, launches a
 * permission guide shortly afterwards. On Android O and later the channel is created before every
 * notify, because a notification posted to a channel that does not exist is not shown.
 */
package com.elnorix.dorvivik.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.activity.BatterySaverActivity;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.activity.CleanActivity;
import com.elnorix.dorvivik.activity.CpuCoolerActivity;
import com.elnorix.dorvivik.activity.MainActivity;
import com.elnorix.dorvivik.activity.NotificationOrganizerActivity;
import com.elnorix.dorvivik.activity.PermissionGuideActivity;
import com.elnorix.dorvivik.bean.NotificationBean;
import com.elnorix.dorvivik.bean.NotificationChangedEvent;
import com.elnorix.dorvivik.clearlib.util.MemoryUtils;
import com.elnorix.dorvivik.common.BitmapUtils;
import com.elnorix.dorvivik.common.PackageUtils;
import com.elnorix.dorvivik.common.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class NotificationHelper {

    /**
     * Cached lazily by whichever show or cancel method runs first.
     */
    private static NotificationManager notificationManager;

    /**
     * Builds an activity PendingIntent that starts clazz in a fresh task, clearing any existing
     * one, with source under the "from" extra. FLAG_UPDATE_CURRENT replaces the extras of an
     * existing PendingIntent with the same request code and intent, so the latest source wins.
     */
    private static PendingIntent createPendingActivity(int requestCode, Class<?> clazz, String source) {
        Intent intent = new Intent(AppContextUtils.getAppContext(), clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", source);
        return PendingIntent.getActivity(AppContextUtils.getAppContext(), requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void openNotificationListenerSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // Starting for a result lets the calling activity re-check listener access on return.
            // The request code comes from NotificationOrganizerActivity.
            activity.startActivityForResult(intent,
                    NotificationOrganizerActivity.REQUEST_NOTIFICATION_LISTENER);
            // Runs only after the settings screen has started; if starting it throws, the guide is
            // skipped.
            schedulePermissionGuide(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the resident notification in line with the stored preference, rebuilding it when
     * enabled.
     */
    public static void refreshResidentNotification(Context context) {
        if (NotificationHelper.isResidentEnabled()) {
            NotificationHelper.showResidentNotification(context);
        } else {
            NotificationHelper.cancelResidentNotification();
        }
    }

    public static void setResidentEnabled(Context context, boolean enabled) {
        final Prefs prefs = Prefs.getInstance();
        // Saved before acting so that later refreshResidentNotification calls agree with this
        // choice.
        prefs.putBoolean("resident_state", enabled);
        if (enabled) {
            NotificationHelper.showResidentNotification(context);
        } else
            NotificationHelper.cancelResidentNotification();
    }

    /**
     * Differs from 102 and the reminder ids, so the summary occupies its own notification slot.
     */
    private final static int notificationOrganizerNotificationId = 261;

    public static void showObserverNotification(List<NotificationBean> list) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppContextUtils.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }


        // A null or empty list clears the summary and returns before NotificationChangedEvent is
        // posted.
        if (list == null || list.isEmpty()) {
            notificationManager.cancel(notificationOrganizerNotificationId);
            return;
        }

        // Posted on every non-empty update, before the views are built.
        EventBus.getDefault().post(new NotificationChangedEvent());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createNotificationChannel(AppContextUtils.getAppContext()));
        }

        // Collects distinct package names in first-seen order; that order decides which icons fill
        // the slots.
        List<String> packageNames = new ArrayList<>();
        for (NotificationBean bean : list) {
            if (!packageNames.contains(bean.getPackageName())) {
                packageNames.add(bean.getPackageName());
            }
        }

        RemoteViews views = new RemoteViews(PackageUtils.getPackageName(),
                R.layout.notification_observer);
        // All six slots start hidden and only the ones filled below are shown, so slots beyond the
        // package count stay hidden whatever the layout default is.
        views.setViewVisibility(R.id.iv_item_1, View.GONE);
        views.setViewVisibility(R.id.iv_item_2, View.GONE);
        views.setViewVisibility(R.id.iv_item_3, View.GONE);
        views.setViewVisibility(R.id.iv_item_4, View.GONE);
        views.setViewVisibility(R.id.iv_item_5, View.GONE);
        views.setViewVisibility(R.id.iv_item_6, View.GONE);

        // Slots 1 to 5 show app icons in package order. A sixth distinct package turns on the
        // "more" image in slot 6, and later packages set nothing. Example: notifications from 7
        // apps show 5 icons plus "more".
        for (int i = 0; i < packageNames.size(); ++i) {
            Drawable icon = PackageUtils.getAppIcon(packageNames.get(i));
            // Falls back to the bundled default icon when the package's icon cannot be found.
            if (icon == null)
                icon = AppContextUtils.getAppContext().getResources().getDrawable(R.drawable.icon_default);

            Bitmap bitmap = BitmapUtils.toBitmap(icon);
            switch (i) {
                case 0:
                    views.setImageViewBitmap(R.id.iv_item_1, bitmap);
                    views.setViewVisibility(R.id.iv_item_1, View.VISIBLE);
                    break;
                case 1:
                    views.setImageViewBitmap(R.id.iv_item_2, bitmap);
                    views.setViewVisibility(R.id.iv_item_2, View.VISIBLE);
                    break;
                case 2:
                    views.setImageViewBitmap(R.id.iv_item_3, bitmap);
                    views.setViewVisibility(R.id.iv_item_3, View.VISIBLE);
                    break;
                case 3:
                    views.setImageViewBitmap(R.id.iv_item_4, bitmap);
                    views.setViewVisibility(R.id.iv_item_4, View.VISIBLE);
                    break;
                case 4:
                    views.setImageViewBitmap(R.id.iv_item_5, bitmap);
                    views.setViewVisibility(R.id.iv_item_5, View.VISIBLE);
                    break;
                case 5:
                    views.setImageViewResource(R.id.iv_item_6, R.drawable.notification_observer_more);
                    views.setViewVisibility(R.id.iv_item_6, View.VISIBLE);
                default:
                    break;
            }
        }

        // With a single app, the first notification's title is also shown; with two or more apps
        // only icons appear. Example: three notifications from one app show one icon, that title,
        // and 3 in the heading.
        if (packageNames.size() == 1) {
            views.setTextViewText(R.id.tv_item_1, list.get(0).getTitle());
            views.setViewVisibility(R.id.tv_item_1, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.tv_item_1, View.GONE);
        }
        // The count is of notifications, not apps. The formatted resource is parsed as HTML.
        views.setTextViewText(R.id.tv_title, Html.fromHtml(AppContextUtils.getAppContext().getResources().getString(
                R.string.notification_observer_title, String.valueOf(list.size()))));
        views.setTextViewText(R.id.tv_button, AppContextUtils.getAppContext().getResources().
                getString(R.string.notification_clean_action));

        // Channel "102" is shared with the resident and reminder notifications. Tapping opens
        // NotificationOrganizerActivity with request code 25 and does not dismiss the
        // notification.
        Notification notification = new NotificationCompat.Builder(AppContextUtils.getAppContext(), "102")
                .setContent(views)
                .setSmallIcon(R.drawable.notification_observer_small_icon)
                .setOngoing(true)
                .setContentIntent(createPendingActivity(25, NotificationOrganizerActivity.class, "source"))
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .build();
        // FLAG_NO_CLEAR keeps clear-all from removing it; the empty-list path above cancels it.
        notification.flags |= android.app.Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationOrganizerNotificationId, notification);
    }

    public static boolean isResidentEnabled() {
        final Prefs prefs = Prefs.getInstance();
        // Defaults to true, so the resident notification is on until it is turned off.
        return prefs.getBoolean("resident_state", true);
    }

    /**
     * 移除常驻通知
     */
    public static void cancelResidentNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppContextUtils.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // 102 matches the id used by showResidentNotification.
        notificationManager.cancel(102);
    }

    /**
     * 显示常驻通知
     */
    public static void showResidentNotification(Context context) {
        // The caller's context is used only when no manager has been cached yet.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }

        // Built fresh on each call, so values sampled at build time are current.
        Notification notification = buildResidentNotification(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createNotificationChannel(context));
        }

        notificationManager.notify(102, notification);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(Context context) {
        // IMPORTANCE_DEFAULT with lights, badge, vibration and sound turned off gives quiet
        // notifications. Calling this again with the same id does not create a second channel.
        NotificationChannel notificationChannel = new NotificationChannel("102",
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(false);
        notificationChannel.setShowBadge(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        return notificationChannel;
    }

    /**
     * 构造常驻通知
     */
    public static Notification buildResidentNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "102");
        builder.setSmallIcon(R.drawable.notification_small_icon);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.notification_view_layout);

        // Each shortcut gets its own request code (1 to 5). All but the main intent carry a
        // "source" extra naming the resident shortcut it came from.
        Intent main = new Intent(context, MainActivity.class);
        Intent boost = new Intent(context, BoostActivity.class);
        // Memory usage is sampled here, when the notification is built, not when the button is
        // tapped.
        boost.putExtra("progress", MemoryUtils.getUsedPercent());
        boost.putExtra("source", "resident_boost");
        Intent clean = new Intent(context, CleanActivity.class);
        clean.putExtra("source", "resident_clean");
        Intent battery = new Intent(context, BatterySaverActivity.class);
        battery.setAction(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        battery.putExtra("source", "resident_battery");
        Intent cpu = new Intent(context, CpuCoolerActivity.class);
        cpu.putExtra("source", "resident_cpu");
        views.setOnClickPendingIntent(R.id.layout_boost,
                PendingIntent.getActivity(context, 2,
                        boost, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.layout_battery,
                PendingIntent.getActivity(context, 3,
                        battery, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.layout_clean,
                PendingIntent.getActivity(context, 4,
                        clean, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.layout_cpu,
                PendingIntent.getActivity(context, 5,
                        cpu, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.iv_icon,
                PendingIntent.getActivity(context, 1,
                        main, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setContent(views);
        builder.setAutoCancel(false);
        Notification notif = builder.build();
        // Assignment replaces any flags the builder set, leaving exactly no-clear plus ongoing, so
        // the notification cannot be swiped away.
        notif.flags = Notification.FLAG_NO_CLEAR;
        notif.flags |= Notification.FLAG_ONGOING_EVENT;
        return notif;
    }

    /**
     * Reminds of one feature: 4097 clean, 4098 boost, 4099 CPU cooler, 4100 battery saver. The
     * notification opens that feature and goes away when tapped. Other ids show nothing.
     */
    public static void showRemindNotification(Context context, int id) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }

        Intent intent;
        int title;
        int content;
        switch (id) {
            case 4097:
                intent = new Intent(context, CleanActivity.class);
                intent.putExtra("source", "remind_clean");
                title = R.string.remind_clean_title;
                content = R.string.remind_clean_content;
                break;
            case 4098:
                intent = new Intent(context, BoostActivity.class);
                intent.putExtra("progress", MemoryUtils.getUsedPercent());
                intent.putExtra("source", "remind_boost");
                title = R.string.remind_boost_title;
                content = R.string.remind_boost_content;
                break;
            case 4099:
                intent = new Intent(context, CpuCoolerActivity.class);
                intent.putExtra("source", "remind_cpu");
                title = R.string.remind_cpu_title;
                content = R.string.remind_cpu_content;
                break;
            case 4100:
                intent = new Intent(context, BatterySaverActivity.class);
                intent.putExtra("source", "remind_battery");
                title = R.string.remind_battery_title;
                content = R.string.remind_battery_content;
                break;
            default:
                return;
        }
        // NEW_TASK with CLEAR_TASK starts the feature in a fresh task, discarding any existing
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createNotificationChannel(context));
        }

        // The id doubles as the request code, so each reminder keeps its own extras.
        Notification notification = new NotificationCompat.Builder(context, "102")
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(content))
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .build();
        // Because each feature notifies with its own id, a repeat reminder for one feature
        // replaces the earlier one, while reminders for different features appear side by side.
        notificationManager.notify(id, notification);
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // True only when this app's package is among those the system lists with
        // notification-listener access.
        Set<String> enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (enabledPackages.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static void schedulePermissionGuide(Context context) {
        // After an initial 100 ms, ticks arrive every 500 ms; the third tick, at 1100 ms,
        // completes the timer, which then opens the guide. RxTimer is a singleton whose start
        // stops the running timer, so this cancels any other timer started through it.
        RxTimer.getInstance().startTimer(100, 500, 3, new RxTimer.TimerCallback<Long>() {
            @Override
            public void onTick(Long tick) {

            }

            @Override
            public void onFinished() {
                PermissionGuideActivity.start(context, 1);
            }
        });
    }
}
