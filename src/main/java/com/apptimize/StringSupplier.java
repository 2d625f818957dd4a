/*
 * Returns the string that a StringTask, run through TaskRunner.runAndWait with this supplier,
 * leaves in an AtomicReference that starts as null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringSupplier extends NamedSupplier<String> {
    @Override
    public String get() {
        final AtomicReference<String> result = new AtomicReference<String>(null);
        TaskRunner.runAndWait(new StringTask(this, result));
        return result.get();
    }
}
