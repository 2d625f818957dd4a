/*
 * Passes the task's customer user id to the runtime. When Apptimize.runtime is null, it logs a
 * warning and the id is not applied.
 */
package com.apptimize;

/** Sets the customer user id on the runtime. */
final class SetCustomerUserAction implements Runnable {
    final SetCustomerUserTask task;

    SetCustomerUserAction(SetCustomerUserTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Read once into a local, so the null check and the call use the same runtime.
        ApptimizeCore3 runtime = Apptimize.runtime;
        if (runtime == null) {
            ApptimizeLog.warn(Apptimize.TAG, "not started: customer user id not set");
        } else {
            runtime.setUserId(task.customerUserId);
        }
    }
}
