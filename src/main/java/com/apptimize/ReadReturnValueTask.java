/*
 * Stores the value provider's test infos in the caller's AtomicReference, so a result computed on
 * the executing thread can be read by the submitter.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ReadReturnValueTask extends DebugFlags {
    final AtomicReference returnValue;

    ReadReturnValueTask(AtomicReference returnValue) {
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        this.returnValue.set(Apptimize.valueProvider.getTestInfos());
    }
}
