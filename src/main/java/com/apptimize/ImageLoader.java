/*
 * Loads an image on the executor. The bitmap is decoded from the memory cache when present.
 * Otherwise its bytes are fetched over HTTP(S) or through the resource provider, stored in the
 * cache and then decoded. A bitmap that loads is handed to the writer together with the caller's
 * generation number. The cache directory is an "apptimize-images" folder inside the app's cache
 * directory, set at construction.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/** Loads images in the background: from the cache, over HTTP, or through the ResourceProvider. */
class ImageLoader {
    private final UseResultWriter writer;
    private final ExecutorService executor;
    private final ResourceProvider resources;
    private final MemoryCache cache;

    ImageLoader(UseResultWriter writer, Context context, ExecutorService executor, ResourceProvider resources, MemoryCache cache) {
        this.writer = writer;
        this.executor = executor;
        this.resources = resources;
        this.cache = cache;
        cache.setDirectory(new File(context.getCacheDir(), "apptimize-images"));
    }

    void load(URI uri, int generation) {
        executor.submit(new UploadBatchTask(this, uri, generation));
    }

    /** The cached image, or null. */
    Bitmap getBitmap(URI uri) {
        byte[] data = cache.read(uri);
        // decodeByteArray returns null for bytes it cannot decode, so undecodable cached data
        // counts as a miss in loadBatch and is fetched again.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    static void loadBatch(ImageLoader loader, URI uri, int generation) {
        Bitmap bitmap = loader.getBitmap(uri);
        try {
            // Fetched bytes are stored before they are decoded, so they stay cached even if
            // decoding then yields null.
            if (bitmap == null) {
                byte[] data = loader.fetch(uri);
                loader.cache.store(uri, data);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (IOException e) {
            Logger.warn(ImageCache.TAG, "cannot load " + uri, e);
        }
        if (bitmap != null) {
            loader.writer.onLoaded(uri, bitmap, generation);
        }
    }

    private byte[] fetch(URI uri) throws IOException {
        String scheme = uri.getScheme();
        // The http and https schemes open the URL directly; every other scheme goes through the
        // resource provider.
        InputStream in = "http".equals(scheme) || "https".equals(scheme) ? uri.toURL().openStream() : resources.open(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) out.write(chunk, 0, n);
            return out.toByteArray();
        } finally {
            // The stream is closed on success and on a read failure alike.
            in.close();
        }
    }
}
