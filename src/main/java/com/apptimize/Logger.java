/*
 * Sends many level-named static methods to five android.util.Log priorities through one private
 * write helper. Each public method only picks a priority and forwards the tag, the message and an
 * optional throwable. The write helper cleans these up and makes a single Log.println call. The
 * class holds no state beyond the default tag and does no level filtering.
 */
package com.apptimize;

import android.util.Log;

/** The library's log: every level name its callers use, written to android.util.Log. */
class Logger {
    /**
     * Used whenever a caller passes a null or empty tag, so every entry has a tag.
     */
    static final String DEFAULT_TAG = "Apptimize";

    /**
     * The one sink for every level method; priority is one of the android.util.Log constants
     * picked by the caller.
     */
    private static void write(int priority, String tag, String msg, Throwable t) {
        // A null message becomes empty text, so a call with only a throwable still logs its stack
        // trace.
        String text = msg == null ? "" : msg;
        // The trace goes after a newline, so message and stack are written as one println entry;
        // for msg "x" and an exception the text is "x", a newline, then the trace.
        if (t != null) text = text + '\n' + Log.getStackTraceString(t);
        Log.println(priority, tag == null || tag.isEmpty() ? DEFAULT_TAG : tag, text);
    }

    /**
     * Level names map to priorities: verbose, trace and logTrace to VERBOSE; debug, logDebug and
     * log to DEBUG; info, logInfo, notice, logNotice and logNone to INFO; warn, logWarn and alert
     * to WARN; the error, failure, exception, errorWithCause and severe families to ERROR.
     */
    static void verbose(String tag, String msg) { write(Log.VERBOSE, tag, msg, null); }
    static void trace(String tag, String msg) { write(Log.VERBOSE, tag, msg, null); }
    static void logTrace(String tag, String msg) { write(Log.VERBOSE, tag, msg, null); }
    static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }
    static void debug(String tag, String msg, Throwable t) { write(Log.DEBUG, tag, msg, t); }
    static void logDebug(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }
    static void log(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }
    static void info(String tag, String msg) { write(Log.INFO, tag, msg, null); }
    static void info(String tag, String msg, Throwable t) { write(Log.INFO, tag, msg, t); }
    static void logInfo(String tag, String msg) { write(Log.INFO, tag, msg, null); }
    static void notice(String tag, String msg) { write(Log.INFO, tag, msg, null); }
    static void logNotice(String tag, String msg) { write(Log.INFO, tag, msg, null); }
    static void logNone(String tag, String msg) { write(Log.INFO, tag, msg, null); }
    static void warn(String tag, String msg) { write(Log.WARN, tag, msg, null); }
    static void warn(String tag, String msg, Throwable t) { write(Log.WARN, tag, msg, t); }
    static void logWarn(String tag, String msg) { write(Log.WARN, tag, msg, null); }
    static void alert(String tag, String msg) { write(Log.WARN, tag, msg, null); }
    static void error(String tag, String msg) { write(Log.ERROR, tag, msg, null); }
    static void error(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
    static void logError(String tag, String msg) { write(Log.ERROR, tag, msg, null); }
    static void failure(String tag, String msg) { write(Log.ERROR, tag, msg, null); }
    static void failure(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
    static void logFailure(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
    static void exception(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
    static void logException(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
    static void errorWithCause(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
    static void severe(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
    /**
     * critical and fatal use ASSERT, the priority above ERROR.
     */
    static void critical(String tag, String msg) { write(Log.ASSERT, tag, msg, null); }
    static void fatal(String tag, String msg) { write(Log.ASSERT, tag, msg, null); }
    static void fatal(String tag, String msg, Throwable t) { write(Log.ASSERT, tag, msg, t); }
}
