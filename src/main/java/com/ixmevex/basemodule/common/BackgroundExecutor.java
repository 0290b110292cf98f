/*
 * A process-wide singleton, created when the class loads, that runs background Runnables on one
 * fixed-size thread pool shared by all callers.
 */
package com.ixmevex.basemodule.common;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>描述：后台任务执行器</p>
 * {@link java.util.concurrent.ThreadPoolExecutor}
 * <p>
 */

public class BackgroundExecutor {
    private static BackgroundExecutor instance = new BackgroundExecutor();
    private ThreadPoolExecutor executor;

    /**
     * 获取实例
     */
    public static BackgroundExecutor getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    private BackgroundExecutor() {
        // Two threads per core plus one. For example, 4 cores give 9 threads.
        int count = Runtime.getRuntime().availableProcessors() * 2 + 1;
        // Core and maximum sizes are equal and core timeout is not enabled, so the one-hour
        // keep-alive never retires a thread. The queue is unbounded, so extra tasks wait instead
        // of being rejected.
        executor = new ThreadPoolExecutor(count, count,
                1, TimeUnit.HOURS,
                new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 执行方法
     */
    public void execute(Runnable command) {
        // A null task is dropped here, because ThreadPoolExecutor would throw NullPointerException
        // for it.
        if (command == null) {
            return;
        }
        executor.execute(command);
    }
}
