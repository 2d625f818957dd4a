/*
 * Fetches a map from long ids to string-keyed value maps. It runs an ExperimentMapTask through
 * TaskRunner.runAndWait and reads the AtomicReference that task was handed.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class ExperimentMapSupplier extends NamedSupplier<Map<Long, Map<String, Object>>> {
    final ApptimizeOptions options;

    ExperimentMapSupplier(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> get() {
        // Null stays the result when the task stores nothing.
        final AtomicReference<Map<Long, Map<String, Object>>> result = new AtomicReference<>(null);
        TaskRunner.runAndWait(new ExperimentMapTask(this, result));
        return result.get();
    }
}
