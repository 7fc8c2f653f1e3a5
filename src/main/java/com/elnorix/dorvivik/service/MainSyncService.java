/*
 * Runs sync work on JobIntentService's background worker. startSync enqueues an empty intent, and
 * each job that is dequeued calls performWork.
 */
package com.elnorix.dorvivik.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class MainSyncService extends JobIntentService {

    /**
     * JobIntentService needs every enqueueWork call for one service class to use the same job id.
     */
    public static final int JOB_ID = 17;

    public static void startSync(Context context) {
        Intent intent = new Intent();
        enqueueWork(context, MainSyncService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        performWork();
    }

    private void performWork() {

    }
}
