/*
 * Reads the device id from the shared runtime into an AtomicReference the caller supplies, so a
 * caller on another thread can pick up the result after the task runs. The call filter decides
 * first. A skipped call stores an empty string, while a missing runtime logs a warning and leaves
 * the reference as it was.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class GetStringTask extends DebugFlags {
    private static final String[] MESSAGES;
    final GetStringCall owner;
    final AtomicReference returnValue;

    GetStringTask(GetStringCall call, AtomicReference returnValue) {
        this.owner = call;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // A null filter skips nothing; otherwise the filter is asked with VERBOSE level, the class
        // tag and MESSAGES[0].
        if (Apptimize.callFilter == null || !Apptimize.callFilter.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, MESSAGES[0])) {
            if (Apptimize.runtime == null) {
                ApptimizeLog.warn(Apptimize.TAG, MESSAGES[1]);
            } else {
                this.returnValue.set(Apptimize.runtime.getDeviceId());
            }
        } else {
            // A skipped call still writes a value, so the reader gets a non-null result rather
            // than the reference's earlier content.
            this.returnValue.set("");
        }
    }

    static {
        // XOR-decodes the messages; the key cycles through five values
        String[] strings = new String[2];
        String[] encoded = {"", ""};
        // Each encoded entry is decoded on its own and stored at the same index, so MESSAGES[0] is
        // the filter text and MESSAGES[1] is the warning.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            // The length check keeps the do-while from touching chars[0] of a zero-length array.
            if (chars.length > 0) do {
                char key;
                // The key cycles with period 5, so index 5 reuses the key for index 0.
                switch (i % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 6;
                        break;
                    default:
                        key = 1;
                }
                chars[i] = (char) (chars[i] ^ key);
                ++i;
            } while (i < chars.length);
            strings[n] = new String(chars).intern();
        }
        MESSAGES = strings;
    }
}
