/*
 * Logs at debug level the test ids the manager holds once its enrollments have been refreshed; it
 * changes no state.
 */
package com.apptimize;

/** Ends a refresh of the enrollments. */
class RefreshCallback extends DebugSettings {
    private final ExperimentManager owner;

    RefreshCallback(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SdkLog.debug(ExperimentManager.LOG_TAG, "enrollments refreshed: " + owner.getTestIds());
    }
}
