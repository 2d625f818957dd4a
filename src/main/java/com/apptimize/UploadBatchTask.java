/*
 * Task that calls ImageLoader.loadBatch with the loader, URI and batch number captured at
 * construction, so the load runs on whichever thread executes it.
 */
package com.apptimize;

import java.net.URI;

class UploadBatchTask extends DebugSettings
{

    UploadBatchTask(ImageLoader imageLoader, URI uri, int batchNumber)
    {
        super();
        this.imageLoader = imageLoader;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run()
    {
        ImageLoader.loadBatch(imageLoader, uri, batchNumber);
    }

    final ImageLoader imageLoader;
    final URI uri;
    final int batchNumber;
}
