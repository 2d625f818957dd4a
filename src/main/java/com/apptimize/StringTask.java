/*
 * Reads the API key of the running runtime into a shared result; if the runtime has not started,
 * the result is left as it was.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the app key the runtime was started with. */
final class StringTask extends DebugFlags {
    final StringSupplier owner;
    final AtomicReference<String> result;

    StringTask(StringSupplier owner, AtomicReference<String> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        // Read once into a local, so the null check and the call use the same reference.
        ApptimizeCore3 runtime = Apptimize.runtime;
        if (runtime != null) {
            result.set(runtime.getApiKey());
        }
    }
}
