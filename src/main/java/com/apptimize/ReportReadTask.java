/*
 * Builds the text of a hang report on whichever thread calls it. The main looper's thread's stack
 * goes into the first field of the pair. The stacks of all other live threads, joined in map
 * order, go into the second.
 */
package com.apptimize;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Callable;

/** Reads the stacks for a hang report: the main thread's, then every other thread's. */
class ReportReadTask implements Callable<ResultPair2> {
    final PollingThread owner;

    ReportReadTask(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public ResultPair2 call() {
        Thread main = Looper.getMainLooper().getThread();
        StringBuilder others = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // Threads are compared by identity, so the main thread is left out of the second text.
            if (e.getKey() != main) others.append(PollReadTask.stackOf(e.getKey()));
        }
        return new ResultPair2(PollReadTask.stackOf(main), others.toString());
    }
}
