/*
 * Decides, for each page request, whether to act on it or fall back to a reminder notification.
 * requestRedirect sets a busy flag and checks the page's switch on RxJava's single scheduler. It
 * then handles the result on the main thread: code 1 leads to redirectToPage, and any other code
 * leads to checkNotify. checkSwitch reads the shared switches map and calls init first when the
 * map is null. checkNotify applies two stored 30-minute time gates, then shows one of four
 * notification ids picked at random.
 */
package com.elnorix.dorvivik.dispatch;

import android.content.Context;

import com.elnorix.dorvivik.bean.KeepArg;
import com.elnorix.dorvivik.bean.PSwitch;
import com.elnorix.dorvivik.bean.PageResult;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.job.TaskScheduler;
import com.elnorix.dorvivik.util.NotificationHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

public class ScheduleManager {

    private static ScheduleManager instance;
    /**
     * Maps page name to display switch. checkSwitch treats each of these as empty config: a null
     * map, an empty map, a missing key, or a null value.
     */
    private Map<String, PSwitch> switches;
    /**
     * 当前是否在执行任务
     */
    private boolean busy = false;

    /**
     * Private, so instances come only from getInstance; it runs init once, at creation.
     */
    private ScheduleManager() {
        init();
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both passed the outer test from each creating an instance.
     */
    public static ScheduleManager getInstance() {
        if (instance == null) {
            synchronized (ScheduleManager.class) {
                if (instance == null)
                    instance = new ScheduleManager();
            }
        }
        return instance;
    }

    /**
     * 检查是否满足展示条件
     */
    private PageResult checkSwitch(KeepArg keepArg) {
        // Starts as code 2 with an empty-config message and switches to code 1 only after every
        // check passes, so each early return reports the empty case. Example: if page name "home"
        // is missing from the map, the result is code 2 with "home config is empty"; a null page
        // name gives "null config is empty".
        PageResult pageResult = new PageResult();
        pageResult.setCode(2);
        pageResult.setMsg(keepArg.getPageName() + " config is empty");
        // Tries init again when the map has not been loaded yet.
        if (switches == null)
            init();
        if (switches == null || switches.size() == 0) {
            return pageResult;
        }
        // Both this test and the null check below are needed, because the map may hold the key
        // with a null value, which also counts as empty.
        if (!switches.containsKey(keepArg.getPageName())) {
            return pageResult;
        }

        PSwitch pageSwitch = switches.get(keepArg.getPageName());
        if (pageSwitch == null) {
            return pageResult;
        }

        pageResult.setCode(1);
        pageResult.setMsg(keepArg.getPageName() + " success");
        return pageResult;
    }

    /**
     * 检查是否展示提醒消息通知
     * 与上一次展示的时间间隔必须不小于30分钟
     * 与上一次进入首页的时间间隔必须不小于30分钟
     */
    private void checkNotify(final Context context) {
        // Both gates use a 30-minute window (1,800,000 ms). A missing key reads as 0, which passes
        // under any present-day clock.
        long last = Prefs.getInstance().getLong("notify_preview_timestamp", 0L);
        long curTime = System.currentTimeMillis();
        // Math.abs means a stored time up to 30 minutes in the future also blocks.
        if (Math.abs(curTime - last) < 1800000L) {
            Logger.debug("checkNotify interval not allowed");
            return;
        }
        // Second gate: the time since the main page was last used, with the same 30-minute window.
        long lastMainUseTime = Prefs.getInstance().getLong("last_main_use_time", 0L);
        if (Math.abs(curTime - lastMainUseTime) < 1800000L) {
            Logger.debug("checkNotify enter main page interval not allowed");
            return;
        }

        // The timestamp is stored before the notification is scheduled, so the next attempt is
        // held off for 30 minutes even if showing the notification fails.
        Prefs.getInstance().putLong("notify_preview_timestamp", System.currentTimeMillis());
        // The id is picked on the io scheduler and delivered to the main thread, where the
        // notification is shown.
        Observable.fromCallable(new Callable() {
            public Integer pickId() {
                // nextInt(4) yields 0 to 3, each mapped to one of the four consecutive ids 4097 to
                // 4100. Example: 2 gives 4099. Because of that range, the final return 0 is never
                // reached.
                switch (new Random().nextInt(4)) {
                    case 0:
                        return 4097;
                    case 1:
                        return 4098;
                    case 2:
                        return 4099;
                    case 3:
                        return 4100;
                }
                return 0;
            }

            @Override
            public Object call() {
                return pickId();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        showNotification((Integer) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Disposes the subscription after either terminal event.
                        if (disposable != null)
                            disposable.dispose();
                    }

                    @Override
                    public void onComplete() {
                        if (disposable != null)
                            disposable.dispose();
                    }

                    public void showNotification(Integer id) {
                        Logger.debug("checkNotify show remind notification, id = " + id);
                        NotificationHelper.showRemindNotification(context, id);
                    }
                });
    }

    /**
     * 亮屏且应用不在前台时记录跳转请求
     *
     * @param keepArg 触发参数
     * @param context 上下文
     */
    private void redirectToPage(KeepArg keepArg, Context context) {
        // Clears busy first, so a new request can start whatever this method goes on to decide.
        busy = false;
        // Nothing happens while the screen is off or the app is in the foreground; otherwise the
        // request is only logged.
        if (!TaskScheduler.isScreenOn()) {
            Logger.info("screen is off");
            return;
        }
        if (TaskScheduler.isAppForeground()) {
            Logger.debug(keepArg + "redirectToPage: isAppForeground = true, stop redirect to page");
            return;
        }

        Logger.info("redirectToPage:" + keepArg.toString());
    }

    /**
     * Runs on the single scheduler and emits exactly one PageResult, then completes.
     */
    private void emitResult(KeepArg keepArg, ObservableEmitter<PageResult> e) {
        e.onNext(checkSwitch(keepArg));
        e.onComplete();
    }

    /**
     * 初始化
     */
    private void init() {

    }

    /**
     * 是否有任务正在执行，用于避免重复请求
     */
    private boolean isBusy() {
        return busy;
    }

    /**
     * 处理请求
     *
     * @param context
     * @param keepArg
     */
    public void requestRedirect(final Context context, final KeepArg keepArg) {
        //如果正在检查，则需要丢弃新的请求
        if (isBusy()) {
            Logger.debug("requst: param=" + keepArg.toString() + ", other task is executing.");
            return;
        }
        // Set on the caller's thread before subscribing, so a second call made before the result
        // arrives is dropped by the isBusy check above. busy is cleared again in handleResult,
        // redirectToPage and onError.
        busy = true;
        // subscribeOn(Schedulers.single()) runs the checks one at a time on one background thread,
        // and observeOn moves each result to the main thread. onTerminateDetach drops the upstream
        // and observer references once the stream ends, so the captured context is not held after
        // termination.
        Observable.create(new ObservableOnSubscribe<PageResult>() {
            @Override
            public void subscribe(ObservableEmitter<PageResult> e) throws Exception {
                emitResult(keepArg, e);
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(new Observer<PageResult>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(PageResult pageResult) {
                        handleResult(pageResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Resets busy so that one error does not block all later requests.
                        busy = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // onSubscribe always runs before onComplete, so disposable is set by this
                        // point.
                        disposable.dispose();
                    }

                    public void handleResult(PageResult pageResult) {
                        // Code 1 means the page switch exists. Any other code, including 2 for
                        // empty config, falls back to the reminder notification check.
                        if (pageResult.getCode() == 1) {
                            Logger.debug("CheckSchedule:" + pageResult.toString());
                            redirectToPage(keepArg, context);
                        } else {
                            checkNotify(context);
                            Logger.debug("request refuse:" + pageResult.toString());
                        }
                        // Clears busy on both branches; the code-1 branch already did so in
                        // redirectToPage, so this line mainly covers the checkNotify branch.
                        busy = false;
                    }
                });
    }

}
