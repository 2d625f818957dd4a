package com.apptimize;

import java.util.List;

class StyleUpdateTask extends DebugSettings
{

    StyleUpdateTask(ScreenTracker screentracker, Integer integer, List list)
    {
        super();
        tracker = screentracker;
        styleVersion = integer;
        styles = list;
    }

    @Override
    public void run()
    {
        tracker.executor.execute(new StyleApplyingCallback(this));
    }

    final ScreenTracker tracker;
    final Integer styleVersion;
    final List styles;
}
