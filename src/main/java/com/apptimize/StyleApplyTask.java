package com.apptimize;

class StyleApplyTask extends DebugSettings
{

    StyleApplyTask(ScreenTracker screentracker)
    {
        super();
        tracker = screentracker;
    }

    @Override
    public void run()
    {
        tracker.refreshAll();
    }

    final ScreenTracker tracker;
}
