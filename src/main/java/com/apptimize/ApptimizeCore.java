package com.apptimize;

import java.util.concurrent.Future;

/** Runs the library's deferred commands in order, and sends pending results on request. */
class ApptimizeCore {
    private final ExperimentManager manager;

    ApptimizeCore(ExperimentManager manager) {
        this.manager = manager;
    }

    static void execute(Runnable command) {
        // Every command shares one serial executor, so they run one at a time in the order given.
        ThreadPools.serial.execute(command);
    }

    static Future<?> submit(Runnable command) {
        return ThreadPools.serial.submit(command);
    }

    void flush() {
        manager.sendEvents();
    }
}
