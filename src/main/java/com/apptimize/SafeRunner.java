package com.apptimize;

/** Runs a task and logs what it throws instead of passing it on. */
class SafeRunner {
    static void run(String tag, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(tag, "task failed", e);
        }
    }
}
