/*
 * Keeps image bytes per URI in an access-ordered map with at most MAX_ENTRIES entries. It writes
 * newly stored entries to files only when flush runs. Each method that touches the map or the
 * unwritten set is synchronized on the instance.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The image bytes, kept in memory (least recently used dropped) and written to disk on flush. */
class MemoryCache {
    static final int MAX_ENTRIES = 32;

    final ImageCache owner;
    /**
     * Access order (third argument true) makes every get move an entry to the tail, so
     * removeEldestEntry drops the least recently used one when a 33rd entry is put.
     */
    private final Map<URI, byte[]> entries = new LinkedHashMap<URI, byte[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<URI, byte[]> eldest) {
            return size() > MAX_ENTRIES;
        }
    };
    private final Set<URI> unwritten = new HashSet<URI>();
    private File directory;

    MemoryCache(ImageCache owner, Object unused) {
        this.owner = owner;
    }

    synchronized void setDirectory(File directory) {
        this.directory = directory;
    }

    /**
     * The result is ignored; the get only refreshes the entry's recency.
     */
    synchronized void touch(URI uri) {
        entries.get(uri);
    }

    synchronized void store(URI uri, byte[] data) {
        entries.put(uri, data);
        unwritten.add(uri);
    }

    /** The bytes of uri from memory, else from disk; null if neither has them. */
    synchronized byte[] read(URI uri) {
        // Memory is checked first; the file is read only on a miss.
        byte[] data = entries.get(uri);
        File file = fileFor(uri);
        if (data == null && file != null && file.isFile()) {
            try {
                data = Files.readAllBytes(file.toPath());
                // Bytes read from disk go back into memory and may evict the oldest entry; they
                // are not marked unwritten, since the file already holds them.
                entries.put(uri, data);
            } catch (IOException e) {
                Logger.warn(ImageCache.TAG, "cannot read cached " + uri, e);
            }
        }
        return data;
    }

    private File fileFor(URI uri) {
        // A null directory means no disk backing: reads find no file and flush does nothing.
        return directory == null ? null : new File(directory, Integer.toHexString(uri.toString().hashCode()));
    }

    synchronized void flush() {
        // If the directory can't be created, the method returns before the clear, so unwritten
        // keeps its URIs for a later flush.
        if (directory == null || !(directory.isDirectory() || directory.mkdirs())) return;
        for (URI uri : unwritten) {
            byte[] data = entries.get(uri);
            // A URI evicted from memory since it was stored has no bytes left; it is skipped here
            // and then dropped by the clear below.
            if (data == null) continue;
            try (FileOutputStream out = new FileOutputStream(fileFor(uri))) {
                out.write(data);
            } catch (IOException e) {
                Logger.warn(ImageCache.TAG, "cannot cache " + uri, e);
            }
        }
        unwritten.clear();
    }
}
