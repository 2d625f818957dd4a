/*
 * Runs a watchdog loop that, each interval, posts a flush task to the main thread and hands a sync
 * task to a shared executor, then sleeps and checks two volatile counters. When either counter
 * still matches its value from before the tasks were posted, it captures stack traces, dispatches
 * a REPORT event naming which case applied, and stops. The counters are volatile so that writes
 * made on other threads are seen by this loop, and both tasks are built with this thread as their
 * argument.
 */
package com.apptimize;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

class PollingThread extends Thread {
    private static final String[] strings;
    final ApptimizeCore2 core;
    private final int interval;
    private final Handler mainHandler;
    private final DebugFlags syncTask;
    private final DebugFlags flushTask;
    volatile int lastVersion = 0;
    volatile int lastState = 0;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each string is XORed with a repeating five-value key
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 13;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    PollingThread(final ApptimizeCore2 core, final int interval) {
        // Without a main Looper the handler stays null and run returns at once.
        mainHandler = (Looper.getMainLooper() != null) ? new Handler(Looper.getMainLooper()) : null;
        flushTask = new FlushTask(this);
        syncTask = new SyncTask2(this);
        this.core = core;
        this.interval = interval;
    }

    @Override
    public void run() {
        if (mainHandler == null) {
            return;
        }

        Logger.trace(ApptimizeCore2.TAG, strings[3]);
        while (!isInterrupted()) {
            // Both counters are snapshotted before the tasks are posted, so a change seen after
            // the sleep shows they were updated during this round.
            final int version = lastVersion;
            final int state = lastState;
            int sleepTime = interval;

            Logger.trace(ApptimizeCore2.TAG, strings[14]);
            mainHandler.post(flushTask);
            ApptimizeCore.execute(syncTask);

            // sleep out the interval in steps, using the trace interval as the step when one is set
            if (TraceLogger.instance != null) {
                // A depthCounter of zero or less falls back to the full interval, which gives a
                // single sleep.
                sleepTime = TraceLogger.depthCounter > 0 ? TraceLogger.depthCounter : interval;
            }
            // The total wait is interval, split into sleepTime steps: interval 5000 with
            // depthCounter 1000 gives five sleeps of 1000, each followed by a stack dump while
            // tracing; a step larger than interval still sleeps once for the whole step.
            for (int remaining = interval; remaining > 0 && !isInterrupted(); remaining -= sleepTime) {
                try {
                    Thread.sleep(sleepTime);
                } catch (final InterruptedException e) {
                    // Sets the interrupt flag again after sleep cleared it, so the loop condition
                    // and the check below end the thread.
                    interrupt();
                }

                if (TraceLogger.instance != null) {
                    if (TraceLogger.depthCounter > 0) {
                        ResultPair2 stacks = ApptimizeCore2.readStacks(new PollReadTask(this));
                        TraceLogger.logMessage(stacks.mainStack + "" + stacks.otherStacks);
                    }
                }
            }

            // stop when interrupted or while a debugger is attached
            if (isInterrupted() || Debug.isDebuggerConnected()) {
                break;
            }

            Logger.trace(ApptimizeCore2.TAG, strings[0] + lastVersion + strings[4] + version);
            Logger.trace(ApptimizeCore2.TAG, strings[7] + lastState + strings[1] + state);

            // report and stop once either counter did not change since the tasks were posted
            if (lastVersion == version || lastState == state) {
                final ResultPair2 stacks = ApptimizeCore2.readStacks(new ReportReadTask(this));

                // An unchanged state picks strings[8]; otherwise the version was the unchanged
                // one, and the event is strings[10] when the main stack contains strings[9], else
                // strings[13].
                final String notifyEvent = (lastState == state) ? strings[8] :
                        (stacks.mainStack.contains(strings[9])) ?
                                strings[10] :
                                strings[13];

                final String results = stacks.mainStack + "" + stacks.otherStacks;

                ApptimizeCore2.instance.getEventDispatcher().dispatch(EventType2.REPORT, new PayloadEvent(this, notifyEvent, results));
                Logger.trace(ApptimizeCore2.TAG, strings[5] + notifyEvent);
                Logger.trace(ApptimizeCore2.TAG, strings[12] + results);
                Logger.trace(ApptimizeCore2.TAG, strings[11] + stacks.mainStack);
                Logger.trace(ApptimizeCore2.TAG, strings[2] + stacks.otherStacks);
                // A single report ends the thread, so no further rounds run.
                break;
            }
        }
        Logger.trace(ApptimizeCore2.TAG, strings[6]);
    }
}
