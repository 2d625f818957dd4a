/*
 * Looks up a drawable by URI in the owning cache's drawable map while synchronized on the cache
 * object.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;

class ImageCacheRequest implements ImageRequest {
    final ImageCache owner;

    ImageCacheRequest(ImageCache owner, Object unused) {
        this.owner = owner;
    }

    @Override
    public Drawable get(URI uri) {
        synchronized (owner) {
            return owner.drawables.get(uri);
        }
    }
}
