/*
 * Runs the callbacks queued under one batch number in the image cache. The list is removed from
 * the map before running, so a second run for the same batch finds nothing.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchFlushTask extends DebugSettings
{

    BatchFlushTask(ImageCache cache, int number)
    {
        super();
        imageCache = cache;
        batchNumber = number;
    }

    @Override
    public void run()
    {
        int instanceCount = ImageCache.instanceCount;
        List<DebugSettings> list = imageCache.callbacks.remove(Integer.valueOf(batchNumber));
        // A null list means no callbacks were registered for this batch, or an earlier run already
        // removed them.
        if (list != null)
        {
            Iterator<DebugSettings> iterator = list.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                iterator.next().run();
            } while (instanceCount == 0);
        }
    }

    final ImageCache imageCache;
    final int batchNumber;
}
