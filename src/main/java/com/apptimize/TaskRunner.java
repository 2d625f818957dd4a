package com.apptimize;

import java.util.concurrent.ExecutionException;

/**
 * Runs a facade task on the calling thread once the library's queued commands (ApptimizeCore.execute/submit, on
 * ThreadPools.serial) are done, and returns when the task is done. What the task throws is logged.
 */
final class TaskRunner {
    private static final String TAG = TaskRunner.class.getSimpleName();
    private static volatile Thread worker;

    static void runAndWait(Runnable task) {
        // On the serial worker itself, waiting on serial would deadlock, so the task runs at once.
        if (Thread.currentThread() != worker) {
            try {
                // An empty task on the serial queue: when it finishes, every earlier command has
                // run. It also records the worker thread.
                ThreadPools.serial.submit(() -> worker = Thread.currentThread()).get();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, but the task still runs without waiting.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                Logger.warn(TAG, "queued commands failed", e);
            }
        }
        SafeRunner.run(TAG, task);
    }
}
