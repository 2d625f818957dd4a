/*
 * Task whose run does nothing; it only holds an ImageCache reference.
 */
package com.apptimize;

class NoOpTask2 extends DebugSettings
{

    NoOpTask2(ImageCache cache)
    {
        super();
        this.cache = cache;
    }

    @Override
    public void run()
    {
    }

    final ImageCache cache;
}
