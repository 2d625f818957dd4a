/*
 * Passes each loaded bitmap, with its URI and generation number, unchanged to the owning cache's
 * onBitmapLoaded.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/** Hands ImageLoader's bitmaps to ImageCache. */
class UseResultWriter {
    final ImageCache owner;

    UseResultWriter(ImageCache owner, Object unused) {
        this.owner = owner;
    }

    void onLoaded(URI uri, Bitmap bitmap, int generation) {
        owner.onBitmapLoaded(uri, bitmap, generation);
    }
}
