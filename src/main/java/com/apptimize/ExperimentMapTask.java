/*
 * Puts the result in the shared AtomicReference so whoever ran the task can read it afterward.
 * Without a started runtime, it logs a warning and leaves the reference unchanged.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the test history from the runtime. */
final class ExperimentMapTask extends DebugFlags {
    final ExperimentMapSupplier owner;
    final AtomicReference<Map<Long, Map<String, Object>>> result;

    ExperimentMapTask(ExperimentMapSupplier owner, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        // The runtime is read once into a local so the null check and the call see the same
        // runtime.
        ApptimizeCore3 runtime = Apptimize.runtime;
        if (runtime == null) {
            ApptimizeLog.warn(Apptimize.TAG, "not started: no test history");
        } else {
            result.set(runtime.getTestHistory());
        }
    }
}
