/*
 * Runs a task at a fixed delay of period milliseconds on a ScheduledExecutorService, with
 * synchronized methods to pause, resume, trigger at once, change the period and stop for good. Two
 * flags gate every call. A task starts idle, so nothing runs until resume, and stop is permanent.
 * Each reschedule cancels the pending future first, and the first delay is either given or derived
 * from lastRun, then clamped to the range zero to period.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeriodicTask {
    private final ScheduledExecutorService executor;
    private final DebugFlags task;
    private boolean stopped;
    private boolean idle = true;
    private long period;
    private ScheduledFuture<?> scheduledFuture;
    private boolean runImmediately;

    long lastRun;

    PeriodicTask(final ScheduledExecutorService executor, final DebugFlags task, final Long lastRunTime) 
    {
        this.task = new TaskWrapper(this, task);
        this.executor = executor;

        // Without a start time lastRun stays 0, so a delay computed from it is hugely negative and
        // clamps to 0.
        if (lastRunTime != null)
        { 
            lastRun = lastRunTime; 
        }
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        } 

        cancelScheduled();

        stopped = true;
    }

    public synchronized void pause() {
        if (!stopped && !idle) { 
            cancelScheduled();

            idle = true;
        }
    }

    public synchronized void resume() {
        if (!stopped && idle) {
            cancelScheduled();

            scheduleNext(period);

            idle = false; 
        }
    }

    public synchronized void runNow() {
        if (stopped) {
            return;
        } 

        // When idle this only records the request, and the next resume then starts with zero
        // delay.
        runImmediately = true; 
        if (idle) {
            return;
        }

        cancelScheduled();

        scheduleNext(null); 
    }

    public synchronized void setPeriod(final long period) {
        if (stopped) {
            return;
        }

        this.period = period;

        if (idle) {
            return;
        }

        cancelScheduled();

        scheduleNext(null);
    }

    private void cancelScheduled() {
        if (scheduledFuture != null) {
            // cancel(false) lets an execution already in progress finish.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    /**
     * Precedence: a pending runNow gives delay 0, otherwise the given first interval, otherwise
     * period minus the time since lastRun. Example with period 60000: a last run 45000 ms ago
     * gives 15000, and one 90000 ms ago gives -30000, which clamps to 0.
     */
    private void scheduleNext(Long firstInterval) {
        long delay;

        if (runImmediately) { 
            delay = 0; 
            runImmediately = false;
            if(!SchedulerFlags.guard){
                scheduledFuture = executor.scheduleWithFixedDelay(task, delay, period, TimeUnit.MILLISECONDS);
                return;
            }
        } 


        if (firstInterval!=null)
        { 
            delay = firstInterval; 
            if(SchedulerFlags.guard){
                delay = (period - (System.currentTimeMillis() - lastRun));
            }
        }
        else 
        { 
            delay = (period - (System.currentTimeMillis() - lastRun)); 
        }



        if (delay < 0)
        { 
            delay = 0; 
        }

        if (delay > period)
        { 
            delay = period; 
        }



        scheduledFuture = executor.scheduleWithFixedDelay(task, delay, period, TimeUnit.MILLISECONDS);
    }
}
