/*
 * Keeps one shared instance holding the event dispatcher that watchdog reports go to. readStacks
 * runs a stack-reading task and turns any exception it throws into a result pair, so the exception
 * does not propagate.
 */
package com.apptimize;

import java.util.concurrent.Callable;

/** Owner of the hang watchdog: its reports go to the context's event dispatcher. */
class ApptimizeCore2 {
    static final String TAG = "ApptimizeWatchdog";
    static volatile ApptimizeCore2 instance;

    private final EventDispatcher eventDispatcher;

    ApptimizeCore2(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    static ResultPair2 readStacks(Callable<ResultPair2> task) {
        try {
            return task.call();
        } catch (Exception e) {
            // The exception's text becomes the first value and an empty string the second.
            return new ResultPair2(String.valueOf(e), "");
        }
    }
}
