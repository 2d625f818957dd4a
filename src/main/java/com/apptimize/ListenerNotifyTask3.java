/*
 * Pushes the screen tracker's current config to the Source entries returned by getAllInfos,
 * reaching the tracker through the StyleSetUpdateTask that queued this task.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerNotifyTask3 extends DebugSettings
{

    ListenerNotifyTask3(StyleSetUpdateTask owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        int flag = ScreenTracker.flag;
        for (Iterator iterator = owner.tracker.getAllInfos().iterator(); iterator.hasNext();)
        {
            // Each element is cast to Source, so the collection must hold only Source objects.
            Source source = (Source)iterator.next();
            source.update(owner.tracker.config);
            if (flag != 0)
            {
                break;
            }
        }

    }

    final StyleSetUpdateTask owner;
}
