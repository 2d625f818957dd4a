package com.apptimize;

import java.net.URI;

/** Fetches an image that only the dashboard has; the reply comes to ImageCache.onImageResponse. */
interface ImageListener {
    /**
     * Only sends the request. The image arrives later through ImageCache.onImageResponse, not as a
     * return value.
     */
    void requestImage(URI uri);
}
