package com.apptimize;

class NoOpTask2 extends DebugSettings
{

    NoOpTask2(ImageCache imagecache)
    {
        super();
        cache = imagecache;
    }

    @Override
    public void run()
    {
    }

    final ImageCache cache;
}
