package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a code-block test: the forced variation if one is set for its name, else the enrolled variant, else
 * baseline(). Keeps the RuntimeException the variant threw, for the app.
 */
final class TestExceptionTask extends DebugFlags {
    final ExceptionSupplier owner;
    final AtomicReference<RuntimeException> result;

    TestExceptionTask(ExceptionSupplier owner, AtomicReference<RuntimeException> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeCore3 runtime = Apptimize.runtime;
        // Read before the runtime check, but it is only used when a runtime exists.
        String forced = Apptimize.forcedVariations.get(owner.testName);
        if (runtime == null) {
            // Without a runtime a forced variation has no effect, and the test runs with null in
            // place of runtime data.
            result.set(ApptimizeCore3.runTestMethod(owner.test, null, owner.testName, null));
        } else if (forced != null) {
            // A forced variation wins over the enrolled variant.
            result.set(runtime.runNamedTest(owner.test, owner.testName, forced));
        } else {
            result.set(runtime.runTestByName(owner.testName, owner.test));
        }
    }
}
