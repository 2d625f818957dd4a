package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the runtime's device id ("" when the call filter skips it). */
final class GetStringCall extends NamedSupplier<String> {
    @Override
    public String get() {
        AtomicReference<String> result = new AtomicReference<>();
        // The reference carries the task's result out. It is null if the task stores nothing.
        TaskRunner.runAndWait(new GetStringTask(this, result));
        return result.get();
    }
}
