/*
 * Hands a variable and its new value to the core's executor inside a SetVariableAction, which gets
 * both through this task.
 */
package com.apptimize;

final class SetVariableTask extends DebugFlags {
    final Object value;
    final ApptimizeVar dynVar;

    SetVariableTask(ApptimizeVar dynVar, Object value) {
        this.dynVar = dynVar;
        this.value = value;
    }

    @Override
    public void run() {
        ApptimizeCore.execute(new SetVariableAction(this));
    }
}
