/*
 * Application class that installs MultiDex before anything else and then runs startup steps in a
 * fixed order in onCreate. The order is: store the static context, initialize helper libraries,
 * register activity callbacks, start sync, set up toasts, initialize LitePal, then the task
 * scheduler. The static appContext and startedActivityCount are shared with the rest of the app
 * through public static access. The activity callbacks keep startedActivityCount equal to
 * activities started minus activities stopped since registration.
 */
package com.dorvivik.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.elnorix.dorvivik.job.TaskScheduler;
import com.elnorix.dorvivik.common.ContextHolder;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.service.MainSyncService;

import es.dmoral.toasty.a;

import org.litepal.LitePal;

public class MainApplication extends Application {

    /**
     * Set true in onCreate and reset in onTerminate.
     */
    private boolean initialized;
    public static Context appContext;

    public static Context getAppContext() {
        return MainApplication.appContext;
    }

    /**
     * Public static counter of started activities, reset to 0 when the callbacks are registered.
     */
    public static int startedActivityCount = 0;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first because MultiDex.install needs this
        // application's context.
        super.attachBaseContext(base);
        // 65535 problem
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!initialized) {
            initialized = true;
        }

        // This is assigned before any later step, so getAppContext() returns non-null for code run
        // from the steps below.
        appContext = this;

        // global context init
        ContextHolder.init(this, false);

        // init clearlib
        com.elnorix.dorvivik.clearlib.ClearLib.init(this);

        // register activity callbacks to count current started activity numbers
        registerActivityCallbacks();

        // start main sync service
        MainSyncService.startSync(this);

        initToasty();
        // init litepal
        LitePal.initialize(this);

        TaskScheduler.init();
    }

    // prepare toast for diffierent levels
    private void initToasty() {
        // Color.parseColor throws IllegalArgumentException for a malformed color string, and that
        // would abort onCreate at this point.
        a.a_2 config = a.a_2.a().a(Color.RED).b(Color.parseColor("#009688")).
                c(Color.parseColor("#004AD1")).d(Color.parseColor("#FF4081" ));

        config.b();
    }

    private void registerActivityCallbacks() {
        startedActivityCount = 0;
        MainApplication.this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.log(activity.getLocalClassName() + " onActivityStarted");
                // For example, starting activity A then B gives 2, and stopping A then gives 1; 0
                // means no counted activity is started.
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.log(activity.getLocalClassName() + " onActivityStopped");
                // This is the only decrement, so every stop is paired with the earlier start
                // increment.
                startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Clears the flag so a later onCreate in the same instance starts from false.
        initialized = false;
    }


}
