/*
 * Shares two process-wide executors: a cached pool for IO tasks that can run in parallel, and a
 * single thread that runs its tasks one at a time in the order they were submitted.
 */
package com.elnorix.dorvivik.common.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors: a pool for IO work and one thread for work that must run in order.
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    /**
     * Both executors are static and are never shut down here; the cached pool reuses idle threads
     * and creates a new one when all are busy.
     */
    private static final ExecutorService ioExecutor = Executors.newCachedThreadPool();
    private static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * Runs the task on the IO pool.
     */
    public void execute(Runnable task) {
        ioExecutor.execute(task);
    }

    public static Executor getIoExecutor() {
        return ioExecutor;
    }

    public static Executor getSingleExecutor() {
        return singleExecutor;
    }
}
