/*
 * Maps each ApptimizeOptions.LogLevel ordinal to a number from 1 (VERBOSE) to 5 (ERROR), and slots
 * for any other constant stay 0.
 */
package com.apptimize;

class LogLevelMapping {
    static final int[] logLevelOrdinals;
    static {
        logLevelOrdinals = new int[ApptimizeOptions.LogLevel.values().length];
        // Each store has its own catch, so a constant missing at runtime leaves its slot at 0
        // instead of failing class initialization.
        try { logLevelOrdinals[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { logLevelOrdinals[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { logLevelOrdinals[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { logLevelOrdinals[ApptimizeOptions.LogLevel.WARN.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { logLevelOrdinals[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5; } catch (NoSuchFieldError e) {}
    }
}
