/*
 * Holds one process-wide fixed pool of three threads behind a lazily built singleton; tasks beyond
 * three wait in the pool's queue. shutdown stops the current pool and clears the singleton, so the
 * next getInstance builds a fresh pool.
 */
package com.evlerix.im.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池（例如发布动态时的图片上传），最多同时执行 3 个任务
 */
public class TaskExecutor {

    private static final int POOL_SIZE = 3;

    private static TaskExecutor instance;

    private final ExecutorService executor;

    private TaskExecutor() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    /**
     * A shut-down pool is replaced by a new one, so the executor can be used again afterwards.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        // An instance kept from before shutdown has a stopped pool, and its execute throws
        // RejectedExecutionException.
        executor.execute(task);
    }

    /**
     * Tasks already submitted still run to the end; no new task is accepted by this pool.
     */
    public static synchronized void shutdown() {
        if (instance != null) {
            instance.executor.shutdown();
            instance = null;
        }
    }
}
