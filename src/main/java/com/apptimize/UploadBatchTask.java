package com.apptimize;

import java.net.URI;

class UploadBatchTask extends DebugSettings
{

    UploadBatchTask(ImageLoader imageloader, URI targetUri, int number)
    {
        super();
        imageLoader = imageloader;
        uri = targetUri;
        batchNumber = number;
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
