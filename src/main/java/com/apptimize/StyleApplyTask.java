/*
 * Task that makes the screen tracker refresh everything it tracks when run.
 */
package com.apptimize;

class StyleApplyTask extends DebugSettings
{

    StyleApplyTask(ScreenTracker tracker)
    {
        super();
        this.tracker = tracker;
    }

    @Override
    public void run()
    {
        tracker.refreshAll();
    }

    final ScreenTracker tracker;
}
