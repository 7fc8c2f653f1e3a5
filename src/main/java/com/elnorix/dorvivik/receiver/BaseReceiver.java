/*
 * Subclasses override getTag and getInterval. onReceive checks the stored time through
 * TaskScheduler, records a new time, then passes the action on as the trigger of a KeepArg to
 * ScheduleManager.
 */
package com.elnorix.dorvivik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnorix.dorvivik.bean.KeepArg;
import com.elnorix.dorvivik.job.TaskScheduler;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.dispatch.ScheduleManager;

/**
 * 只有距离上次触发超过间隔时间时才转发广播的基类
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * The tag keys the stored trigger time. Receivers returning the same tag share one throttle
     * window.
     */
    protected String getTag() {
        // The default tag. Every subclass that keeps it shares this one window.
        return "basereceiver";
    }

    protected long getInterval() {
        // 15 seconds between forwarded broadcasts.
        return 15 * 1000L;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is dropped before the throttle is read or updated.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // A throttled broadcast returns without touching the stored time, so the window counts
        // from the last forwarded broadcast, not the last one received.
        if (!TaskScheduler.shouldTrigger(getTag(), getInterval())) {
            Logger.debug(new Object[]{"check job task return"});
            return;
        }
        Logger.debug(new Object[]{action + " is over interval"});
        // The time is recorded before dispatch, so the interval restarts even if the redirect
        // fails.
        TaskScheduler.recordTriggerTime(getTag());
        KeepArg args = new KeepArg();
        // Only the action is passed on; the intent's extras are not carried into the KeepArg.
        args.setTrigger(action);
        ScheduleManager.getInstance().requestRedirect(context, args);
    }
}
