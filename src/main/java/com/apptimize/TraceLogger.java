/*
 * Static helpers that send trace text to Logger.verbose under the default tag, appending one value
 * or several values to the message.
 */
package com.apptimize;

import java.util.Arrays;

/** Verbose trace output. The trace is off while no instance is installed. */
class TraceLogger {
    static TraceLogger instance = null;
    static TraceLogger sharedInstance = null;
    static int depthCounter = 0;

    static void logMessage(String message) {
        Logger.verbose(Logger.DEFAULT_TAG, message);
    }

    static void log(String message, Object value) {
        logMessage(message + value);
    }

    static void logValue(String message, long value) {
        logMessage(message + value);
    }

    static void trace(String message, Object... values) {
        // With no values the message goes out unchanged. Otherwise deepToString also prints nested
        // arrays, so trace("ids", 1, 2) logs "ids[1, 2]".
        logMessage(values.length == 0 ? message : message + Arrays.deepToString(values));
    }

    static void mark(String message) {
        logMessage(message);
    }

    static String callerTag(Object caller) {
        // The caller must be non-null, or getClass throws NullPointerException.
        return caller.getClass().getSimpleName();
    }
}
