package com.apptimize;

import java.util.concurrent.ExecutorService;

/** Runs queued tasks one after another on an executor; a failing task does not stop the queue. */
class TaskQueue {
    private final ExecutorService executor;

    TaskQueue(ExecutorService executor) {
        this.executor = executor;
    }

    void enqueue(Runnable task) {
        // Each task is wrapped so a throwing task is logged and the queue goes on. The Future is
        // not kept.
        executor.submit(() -> SafeRunner.run(ExperimentManager.LOG_TAG, task));
    }
}
