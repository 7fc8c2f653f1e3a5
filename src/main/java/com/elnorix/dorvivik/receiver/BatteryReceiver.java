/*
 * Reacts to battery-change broadcasts by asking ScheduleManager for a redirect when the charge is
 * full or low. TaskScheduler throttles these requests by tag: shouldTrigger is checked first, and
 * recordTriggerTime runs only when a request is actually made.
 */
package com.elnorix.dorvivik.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.elnorix.dorvivik.bean.KeepArg;
import com.elnorix.dorvivik.job.TaskScheduler;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.dispatch.ScheduleManager;

/**
 * Overrides the base onReceive entirely; the trigger time is recorded when a reminder is asked
 * for, so shouldTrigger keeps reminders three minutes apart.
 */
public class BatteryReceiver extends BaseReceiver {

    @Override
    protected String getTag() {
        // Key under which TaskScheduler stores and checks the last reminder time for this
        // receiver.
        return "batterychange";
    }

    @Override
    protected long getInterval() {
        // Three minutes between reminders.
        return 3 * 60 * 1000L;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The throttle is checked before the action is examined, so a broadcast that arrives too
        // soon is logged and dropped whatever its action.
        if (!TaskScheduler.shouldTrigger(getTag(), getInterval())) {
            Logger.debug(new Object[]{"BatteryReceiver:" + action + " cann't remind"});
            return;
        }
        if (TextUtils.equals(action, Intent.ACTION_BATTERY_CHANGED)) {
            KeepArg args = new KeepArg();
            args.setTrigger(action);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer percent of the scale. For example, level 50 on a scale of 200 gives 25,
            // which falls in the 10–27 low range. A missing level defaults to 0, giving 0 percent,
            // so no reminder is sent.
            int percent = level * 100 / scale;
            // 电量充满或处于低电量区间时才提醒
            if (percent == 100 || (percent > 9 && percent < 28)) {
                // The time is recorded before the request, so any broadcast within the next three
                // minutes fails shouldTrigger.
                TaskScheduler.recordTriggerTime(getTag());
                ScheduleManager.getInstance().requestRedirect(context, args);
            }
        }
    }

}
