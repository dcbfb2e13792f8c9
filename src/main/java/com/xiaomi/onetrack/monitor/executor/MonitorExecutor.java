/*
 * Gives the monitor one shared queue, so its database tasks never run at the same time and each
 * one sees the writes queued before it.
 */
package com.xiaomi.onetrack.monitor.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the monitor's database work; tasks run in the order given.
 */
public class MonitorExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
