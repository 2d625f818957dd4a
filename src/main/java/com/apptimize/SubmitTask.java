/*
 * Submits a SubmitAction to the core, passing this task as the action's argument.
 */
package com.apptimize;

final class SubmitTask extends DebugFlags {
    SubmitTask() {
    }

    @Override
    public void run() {
        ApptimizeCore.submit(new SubmitAction(this));
    }

}
