/*
 * Produces a RuntimeException for a test. It runs a TestExceptionTask with this supplier and an
 * AtomicReference through TaskRunner.runAndWait, then returns whatever the task stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ExceptionSupplier extends NamedSupplier<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    ExceptionSupplier(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException get() {
        // Starts empty, so get returns null unless the task stores an exception.
        final AtomicReference<RuntimeException> result = new AtomicReference<>();
        TaskRunner.runAndWait(new TestExceptionTask(this, result));
        return result.get();
    }
}
