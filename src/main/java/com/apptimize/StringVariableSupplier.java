/*
 * Resolves a string variable. An AtomicReference seeded with the default is handed, together with
 * this supplier and its name and options, to a StringVariableTask run through
 * TaskRunner.runAndWait, and the reference's final value is returned.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableSupplier extends NamedSupplier<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVariableSupplier(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String get() {
        // The default is returned unless the task replaces it.
        final AtomicReference<String> result = new AtomicReference<String>(defaultValue);
        TaskRunner.runAndWait(new StringVariableTask(this, result));
        return result.get();
    }
}
