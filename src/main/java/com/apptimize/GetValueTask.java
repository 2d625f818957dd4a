/*
 * Reads the session id from the shared runtime into an AtomicReference the caller supplies. Unlike
 * the device-id task, a call the filter skips writes nothing. A missing runtime only logs a
 * warning, so in both cases the reference keeps whatever it held before.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class GetValueTask extends DebugFlags {
    private static final String[] MESSAGES;
    final GetValueCall owner;
    final AtomicReference returnValue;

    GetValueTask(GetValueCall call, AtomicReference returnValue) {
        this.owner = call;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // A null filter lets the call through; otherwise the filter gets VERBOSE level, the class
        // tag and MESSAGES[0].
        if (Apptimize.callFilter == null || !Apptimize.callFilter.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, MESSAGES[0])) {
            if (Apptimize.runtime == null) {
                ApptimizeLog.warn(Apptimize.TAG, MESSAGES[1]);
            } else {
                // This is the only branch that sets returnValue.
                this.returnValue.set(Apptimize.runtime.getSessionId());
            }
        }
    }

    static {
        // XOR-decodes the messages; the key cycles through five values
        String[] strings = new String[2];
        String[] encoded = {"", ""};
        // Each entry is decoded separately into the same index, so the filter text sits at
        // MESSAGES[0] and the warning at MESSAGES[1].
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            // The length check keeps the do-while from reading index 0 of an empty array.
            if (chars.length > 0) do {
                char key;
                // The key repeats every five characters; for example, index 6 uses the key for
                // remainder 1.
                switch (i % 5) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 42;
                }
                chars[i] = (char) (chars[i] ^ key);
                ++i;
            } while (i < chars.length);
            strings[n] = new String(chars).intern();
        }
        MESSAGES = strings;
    }
}
