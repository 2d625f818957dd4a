/*
 * Callable that captures the main looper thread's name, state and current stack as text, paired
 * with an empty string.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Reads the main thread's stack while the watchdog waits (trace output). */
class PollReadTask implements Callable<ResultPair2> {
    final PollingThread owner;

    PollReadTask(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public ResultPair2 call() {
        return new ResultPair2(stackOf(Looper.getMainLooper().getThread()), "");
    }

    static String stackOf(Thread thread) {
        StringBuilder text = new StringBuilder(thread.getName()).append(' ').append(thread.getState()).append('\n');
        // Each frame goes on its own indented "at" line, in the layout of a standard Java stack
        // trace.
        for (StackTraceElement frame : thread.getStackTrace()) text.append("  at ").append(frame).append('\n');
        return text.toString();
    }
}
