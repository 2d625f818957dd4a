/*
 * Task that, when run, queues a StyleApplyingCallback built from itself on the tracker's executor,
 * carrying the style version and list through this task's fields.
 */
package com.apptimize;

import java.util.List;

class StyleUpdateTask extends DebugSettings
{

    StyleUpdateTask(ScreenTracker tracker, Integer styleVersion, List styles)
    {
        super();
        this.tracker = tracker;
        this.styleVersion = styleVersion;
        this.styles = styles;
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
