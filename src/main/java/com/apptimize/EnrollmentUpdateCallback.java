package com.apptimize;

/** Runs once the enrollment engine applied a refresh: applies and saves the enrollments, then the caller's step. */
class EnrollmentUpdateCallback extends DebugFlags {
    private final ExperimentManager owner;
    private final boolean allowImmediateSubmit;
    private final CounterSnapshot counters;
    private final DebugSettings next;

    EnrollmentUpdateCallback(ExperimentManager owner, boolean allowImmediateSubmit, CounterSnapshot counters,
                             DebugSettings next) {
        this.owner = owner;
        this.allowImmediateSubmit = allowImmediateSubmit;
        this.counters = counters;
        this.next = next;
    }

    @Override
    public void run() {
        // After shutdown nothing is applied, saved or chained, and that includes the next step.
        if (owner.isShutdown) return;
        // The flag is true only when no test is current.
        owner.applyEnrollments(owner.getCurrentTest() == null, counters);
        // Persists after applying, so the saved state holds these enrollments. The caller's step
        // runs last of all.
        owner.persistState(allowImmediateSubmit, counters);
        if (next != null) next.run();
    }
}
