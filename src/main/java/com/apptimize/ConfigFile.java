/*
 * Loads the properties file once at construction, if it exists; after that, get and put work only
 * on the in-memory copy, so changes reach disk only when commit's task runs. get, put and flush
 * share the object's lock, so a flush writes a consistent set of entries.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Executor;

/** A properties file kept in memory; commit() writes it on an executor through FlushConfigTask. */
class ConfigFile {
    private static final String TAG = ConfigFile.class.getSimpleName();
    private final File file;
    private final Executor executor;
    private final Properties values = new Properties();

    ConfigFile(File file, Executor executor) {
        this.file = file;
        this.executor = executor;
        // A missing path or a directory leaves the values empty, and a read error is only logged.
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                values.load(in);
            } catch (IOException e) {
                Logger.error(TAG, "Reading " + file + " failed", e);
            }
        }
    }

    synchronized String get(String key) {
        return values.getProperty(key);
    }

    synchronized void put(String key, String value) {
        // A null value removes the key, since Properties cannot hold null values.
        if (value == null) values.remove(key);
        else values.setProperty(key, value);
    }

    void commit() {
        executor.execute(new FlushConfigTask(this));
    }

    synchronized void flush() {
        // Overwrites the whole file with every current entry; a write error is only logged, and
        // the values stay in memory for a later flush.
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            values.store(out, null);
        } catch (IOException e) {
            Logger.error(TAG, "Writing " + file + " failed", e);
        }
    }
}
