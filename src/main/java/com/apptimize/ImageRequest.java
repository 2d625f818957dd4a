package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;

/** Reads the images ImageCache has loaded. */
interface ImageRequest {
    /**
     * Does not start a load. It only returns what the cache already holds.
     */
    Drawable get(URI uri);
}
