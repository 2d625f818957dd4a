/*
 * Hands the mode flag to the core's executor by wrapping this task in a SetModeAction.
 */
package com.apptimize;

final class SetModeTask extends DebugFlags {
    final boolean mode;

    SetModeTask(boolean mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        ApptimizeCore.execute(new SetModeAction(this));
    }
}
