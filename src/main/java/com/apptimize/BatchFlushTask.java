package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchFlushTask extends DebugSettings
{

    BatchFlushTask(ImageCache imagecache, int number)
    {
        super();
        imageCache = imagecache;
        batchNumber = number;
    }

    @Override
    public void run()
    {
        int instanceCount = ImageCache.instanceCount;
        List list = (List)imageCache.callbacks.remove(Integer.valueOf(batchNumber));
        if (list != null)
        {
            Iterator iterator = list.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                ((DebugSettings)iterator.next()).run();
            } while (instanceCount == 0);
        }
    }

    final ImageCache imageCache;
    final int batchNumber;
}
