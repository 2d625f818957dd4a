/*
 * Task that, when run, logs the change reason and the owner's current test ids at debug level; it
 * changes no state.
 */
package com.apptimize;

/** Ends a refresh that an attribute change asked for. */
class PendingChangeCallback extends DebugSettings {
    private final ExperimentManager owner;
    private final String reason;

    PendingChangeCallback(ExperimentManager owner, String reason) {
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public void run() {
        SdkLog.debug(ExperimentManager.LOG_TAG, "enrollments refreshed after a change " + reason + ": " + owner.getTestIds());
    }
}
