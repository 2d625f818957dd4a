/*
 * A DebugFlags task that fills a shared AtomicReference with a double variable's current value
 * from the running runtime, looked up by the owner's name and default value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the variable's value from the runtime; without a runtime the default stays. */
final class DoubleVariableTask extends DebugFlags {
    final DoubleVariableSupplier owner;
    final AtomicReference<Double> result;

    DoubleVariableTask(DoubleVariableSupplier owner, AtomicReference<Double> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        // Read once into a local so that a concurrent change of Apptimize.runtime cannot null it
        // between the check and the call.
        ApptimizeCore3 runtime = Apptimize.runtime;
        if (runtime == null) {
            ApptimizeLog.warn(Apptimize.TAG, "not started: default value of " + owner.varName);
        } else {
            result.set(runtime.getVariableValue(ApptimizeVar.createDouble(owner.varName, owner.defaultValue)));
        }
    }
}
