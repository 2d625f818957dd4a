/*
 * Adds the call's variant id to the runtime store's selected tests unless the call filter skips
 * it. Without a runtime it logs a warning and adds nothing.
 */
package com.apptimize;

class TrackVariantEventTask extends DebugFlags {
    private static final String[] MESSAGES;
    final TrackVariantEventCall owner;

    TrackVariantEventTask(TrackVariantEventCall call) {
        this.owner = call;
    }

    @Override
    public void run() {
        // A null filter lets the call through; otherwise the filter sees VERBOSE level, the class
        // tag and MESSAGES[0].
        if (Apptimize.callFilter == null || !Apptimize.callFilter.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, MESSAGES[0])) {
            if (Apptimize.runtime == null) {
                ApptimizeLog.warn(Apptimize.TAG, MESSAGES[1]);
            } else {
                // The store is fetched fresh from the runtime on each run instead of being kept in
                // this task.
                Apptimize.runtime.getStore().addSelectedTest(owner.variantId);
            }
        }
    }

    static {
        // XOR-decodes the messages; the key cycles through five values
        String[] strings = new String[2];
        String[] encoded = {"", ""};
        // Each encoded entry decodes into the same index, so MESSAGES[0] is the filter text and
        // MESSAGES[1] the warning.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            // The length check keeps the do-while from reading chars[0] of an empty array.
            if (chars.length > 0) do {
                char key;
                // The key has period 5; index 10 reuses the key for index 0.
                switch (i % 5) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 125;
                        break;
                    default:
                        key = 43;
                }
                chars[i] = (char) (chars[i] ^ key);
                ++i;
            } while (i < chars.length);
            strings[n] = new String(chars).intern();
        }
        MESSAGES = strings;
    }
}
