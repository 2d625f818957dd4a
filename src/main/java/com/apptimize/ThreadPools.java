/*
 * Holds static executors that are shared across the library: two single-thread queues and one
 * cached pool that grows on demand.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The library's executors; their threads are daemons. */
class ThreadPools {
    /**
     * Every thread is named apptimize and is a daemon, so these pools never keep the process alive
     * at exit.
     */
    private static final ThreadFactory DAEMONS = task -> {
        Thread thread = new Thread(task, "apptimize");
        thread.setDaemon(true);
        return thread;
    };

    static final ExecutorService serial = Executors.newSingleThreadExecutor(DAEMONS);
    static final ExecutorService background = Executors.newCachedThreadPool(DAEMONS);
    /**
     * This is the same pool object as background, so work and shutdown on one affect the other.
     */
    static final ExecutorService executor = background;
    /**
     * SHARED and serial are separate single-thread queues, and tasks are ordered only within each
     * queue.
     */
    static final ExecutorService SHARED = Executors.newSingleThreadExecutor(DAEMONS);
}
