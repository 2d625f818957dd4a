/*
 * Runs the listener notification through SafeRunner under the experiment manager's log tag,
 * passing itself so the inner task can reach the owner's listeners.
 */
package com.apptimize;

class NotifyListenersTask extends DebugFlags {
    final ExperimentManager owner;

    NotifyListenersTask(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SafeRunner.run(ExperimentManager.LOG_TAG, new ListenerNotifyTask(this));
    }
}
