package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the customer user id the runtime holds. */
final class GetValueCall extends NamedSupplier<String> {
    @Override
    public String get() {
        AtomicReference<String> result = new AtomicReference<>();
        // Returns null if the task stored no value in the reference.
        TaskRunner.runAndWait(new GetValueTask(this, result));
        return result.get();
    }
}
