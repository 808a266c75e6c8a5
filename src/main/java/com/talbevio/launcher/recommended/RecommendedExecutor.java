package com.talbevio.launcher.recommended;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the recommended apps' impression requests; clearQueue drops the ones not started yet.
 */
public class RecommendedExecutor {
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static void clearQueue() {
        THREAD_POOL_EXECUTOR.getQueue().clear();
    }
}
