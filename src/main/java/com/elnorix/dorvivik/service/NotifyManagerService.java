/*
 * Listens for notifications from apps the user has listed in preferences. Each one becomes a
 * NotificationBean, the original system notification is cancelled, the bean is stored with
 * LitePal, and an observer notification is redrawn from the whole stored table. On connection, a
 * sweep handles already-active notifications the same way and also saves the beans that posts
 * queued in pendingBeans. All of this work runs on RxJava io threads gathered in one
 * CompositeDisposable. The static listenerConnected flag lets start skip rebinding, and
 * syncEnabled gates the sweep.
 */
package com.elnorix.dorvivik.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.RemoteViews;

import com.elnorix.dorvivik.bean.NotificationBean;
import com.elnorix.dorvivik.common.PackageUtils;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.util.NotificationHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.LitePal;

public class NotifyManagerService extends NotificationListenerService {
    private static final String TAG = NotifyManagerService.class.getSimpleName();
    /**
     * Static list that only the sweep appends to. Beans from posted notifications reach it at the
     * next sweep, through pendingBeans.
     */
    public static List<NotificationBean> notifications = new ArrayList<>();

    /**
     * Collects every subscription the service starts, so onDestroy can dispose of them together.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    // 服务是否已经连接成功
    private static boolean listenerConnected = false;

    /**
     * Set on connect and cleared on disconnect. A sweep that reaches its io thread while this is
     * false does nothing.
     */
    private boolean syncEnabled = false;

    /**
     * Beans gathered since the last sync pass, including those from new posts; each pass empties
     * it. Copy-on-write, as posts add to it on other io threads while a pass walks it.
     */
    private List<NotificationBean> pendingBeans = new CopyOnWriteArrayList<>();

    /**
     * Returns the shared static list itself, so callers see later additions from sweeps.
     */
    public static List<NotificationBean> getNotifications() {
        return notifications;
    }

    /**
     * 强制重新启动服务
     */
    public static void forceRebind(Context context) {
        // From API 24, the system can be asked to rebind directly. Older releases lack that call,
        // so the component is disabled and then re-enabled instead, with DONT_KILL_APP keeping the
        // app process alive through the toggle. Failures are only logged.
        try {
            Logger.debug(TAG, "forceStart()");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requestRebind(new ComponentName(context, NotifyManagerService.class));
            } else {
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(context, NotifyManagerService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(context, NotifyManagerService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Logger.error(new Object[]{TAG, e});
        }
    }

    /**
     * From Lollipop, a notification is cancelled by its key; earlier releases need package, tag
     * and id. These match the fields buildBean fills on each release.
     */
    private void cancelSystemNotification(NotificationBean bean) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cancelNotification(bean.getKey());
            } else {
                cancelNotification(bean.getPackageName(), bean.getTag(), bean.getId());
            }
        } catch (Exception e) {
            Logger.error(new Object[]{TAG, e});
        }
    }

    /**
     * Does nothing while a connection is live; otherwise it forces a rebind through forceRebind.
     */
    public static void start(Context context) {
        Logger.debug(TAG, "start()");
        if (listenerConnected) {
            Logger.debug(TAG, "start(): sListenerConnected=true");
            return;
        }
        forceRebind(context);
    }

    /**
     * 监听新的通知栏变化
     **/
    private void handleNewNotification(final StatusBarNotification notification) {
        // Runs off the callback thread on an io scheduler. The bean is queued for the next sweep,
        // the original notification is cancelled, the bean is saved, and the observer notification
        // is rebuilt from the full table. A null bean, from a filtered or title-less notification,
        // skips every step. Errors go only to the log.
        mDisposables.add(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                NotificationBean item = buildBean(notification);
                if (item != null) {
                    pendingBeans.add(item);
                    cancelSystemNotification(item);
                    Logger.debug(TAG, "insert info db: " + item);
                    // The save result is only logged; a failed save does not undo the cancellation
                    // above.
                    boolean success = item.save();
                    Logger.debug(TAG, "save success? " + success);
                    List<NotificationBean> list = LitePal.findAll(NotificationBean.class);
                    Logger.debug(TAG, "query db: size=" + (list == null ? 0 : list.size()));
                    NotificationHelper.showObserverNotification(list);
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                Logger.error(TAG, "handleNewNotification, error:", error);
            }
        }));
    }

    /**
     * Returns null for notifications that shouldIgnore rejects or that have no title. Otherwise it
     * fills the fields the cancel path and the observer need, and marks the bean checked with 1.
     */
    private NotificationBean buildBean(StatusBarNotification notification) {
        if (shouldIgnore(notification)) {
            return null;
        }
        NotificationBean item = new NotificationBean();
        item.setId(notification.getId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            item.setKey(notification.getKey());
        } else {
            item.setTag(notification.getTag());
        }
        item.setPackageName(notification.getPackageName());
        item.setWhen(notification.getPostTime());
        item.setPendingIntent(notification.getNotification().contentIntent);
        Pair<String, String> result = extractTitleAndContent(notification);
        // An empty title drops the notification. For example, a custom view with no setText action
        // leaves the title null, and extras without android.title give "".
        if (TextUtils.isEmpty(result.first)) {
            return null;
        }
        item.setTitle(result.first);
        item.setContent(result.second);
        item.setChecked(1);
        return item;
    }

    /**
     * For a notification with a custom contentView, the text comes from its RemoteViews actions:
     * the first non-null setText value becomes the title, the second the content, and later ones
     * are ignored. For example, actions setText "A", setText "B", setText "C" give title A and
     * content B. Without a custom view, the standard extras keys are read instead.
     */
    private Pair<String, String> extractTitleAndContent(StatusBarNotification notification) {
        String title = null;
        String content = null;
        Notification notify = notification.getNotification();
        if (notify.contentView != null) {
            // 通过反射读取 RemoteViews 中 setText 动作的文本
            try {
                // Reads a non-public field by reflection. Any failure is caught and logged,
                // leaving the title null so buildBean drops the notification.
                Field f = RemoteViews.class.getDeclaredField("mActions");
                f.setAccessible(true);
                ArrayList actions = (ArrayList) f.get(notify.contentView);
                for (Object action : actions) {
                    // Only ReflectionAction entries carry methodName and value; other action types
                    // are skipped.
                    if (action.getClass().getName().equals("android.widget.RemoteViews$ReflectionAction")) {
                        Class<?> clsReflection = Class.forName("android.widget.RemoteViews$ReflectionAction");
                        f = clsReflection.getDeclaredField("methodName");
                        f.setAccessible(true);
                        if (TextUtils.equals((String) f.get(action), "setText")) {
                            // value 数据，这里就是TextView的值
                            f = clsReflection.getDeclaredField("value");
                            f.setAccessible(true);
                            String value = (String) f.get(action);
                            if (value != null && title == null) {
                                title = value;
                            } else if (value != null && content == null) {
                                content = value;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        } else {
            try {
                // If extras are null, both title and content stay null, so the notification is
                // later dropped for lacking a title.
                Bundle bundle = notify.extras;
                if (bundle != null) {
                    // Titles and texts may be styled text, so they are read as CharSequence; the
                    // default "" stands in when the key is absent.
                    title = bundle.getCharSequence("android.title", "").toString();
                    content = bundle.getCharSequence("android.text", "").toString();
                    Logger.debug(TAG, "title=" + title + ", content=" + content + ", tickerText=" + notify.tickerText);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        // On the extras path, content is at least "" whenever extras exist. The app-name fallback
        // therefore applies to the reflection path, or when extras are null or reading them threw.
        if (content == null) {
            content = PackageUtils.getAppName(notification.getPackageName());
        }
        return new Pair<>(title, content);
    }

    /**
     * 扫描已有的通知栏消息列表，更新到数据库
     */
    private void syncActiveNotifications() {
        // The sweep builds beans for every active notification that is not filtered and adds them
        // to pendingBeans. It then cancels, publishes and saves everything pending, including
        // beans queued by posts, and redraws the observer notification from the full table.
        mDisposables.add(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (!syncEnabled) {
                    return true;
                }

                for (StatusBarNotification notification : getActiveNotifications()) {
                    NotificationBean item = buildBean(notification);
                    if (item != null) {
                        pendingBeans.add(item);
                    }
                }

                // Beans that came from posts were already cancelled in handleNewNotification; this
                // cancels them again along with the sweep's own beans.
                for (NotificationBean item : pendingBeans) {
                    cancelSystemNotification(item);
                }

                notifications.addAll(pendingBeans);

                LitePal.saveAll(pendingBeans);
                // Emptying the queue after saving means the next sweep starts only with beans
                // posted after this point.
                pendingBeans.clear();
                // 更新数目
                List<NotificationBean> all = LitePal.findAll(NotificationBean.class);
                Logger.debug(TAG, "query db: size=" + (all == null ? 0 : all.size()));
                NotificationHelper.showObserverNotification(all);
                return true;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                Logger.error(TAG, error);
            }
        }));
    }

    /**
     * Only packages in the user's allow-list in preferences pass, so an empty or missing set
     * ignores everything. Framework packages, this app, non-clearable notifications and those
     * without a Notification are rejected even when listed; for example, "com.android.systemui" is
     * dropped.
     */
    private boolean shouldIgnore(StatusBarNotification notification) {
        Set<String> packageNames = new HashSet<>(Prefs.getInstance()
                .getStringSet("key_notification_cleaner_listener_app_list", new HashSet<String>()));
        if (notification == null ||
                TextUtils.isEmpty(notification.getPackageName()) ||
                !packageNames.contains(notification.getPackageName()) ||
                notification.getPackageName().startsWith("com.android") ||
                TextUtils.equals(notification.getPackageName(), "android") ||
                TextUtils.equals(notification.getPackageName(), getPackageName()) ||
                !notification.isClearable() ||
                notification.getNotification() == null) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes of pending io work, so queued callables that have not started do not
        // run after the service is gone.
        if (mDisposables != null) {
            mDisposables.clear();
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Logger.debug(TAG, "onListenerConnected");
        // Both flags are set before the sweep starts, because the sweep returns early unless
        // syncEnabled is true.
        listenerConnected = true;
        syncEnabled = true;
        syncActiveNotifications();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        Logger.debug(TAG, "onListenerDisconnected");
        listenerConnected = false;
        // Clearing the flags lets start rebind later and stops any queued sync.
        syncEnabled = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        super.onNotificationPosted(notification);

        Logger.debug(TAG, "onNotificationPosted: currThread=" + Thread.currentThread().getName());

        // The callback thread is logged above; the actual handling moves to an io thread.
        handleNewNotification(notification);
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);

        // Removal is only logged; beans already stored in the database stay there.
        Logger.debug(TAG, "18 onNotificationRemoved: currThread=" + Thread.currentThread().getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
