package com.apptimize;

import android.content.Context;

/**
 * One of the library's two stores: a database that initialize() warms up, read by RemoteConfig through an
 * SdkContext whose properties are the database's entries.
 */
class StorageProvider implements SdkContext, PropertyStore {
    private final DatabaseHelper helper;

    StorageProvider(Context context, String name) {
        this.helper = new DatabaseHelper(context, name);
    }

    DatabaseHelper getDatabase() {
        return helper;
    }

    /**
     * The reader is this object, so every read goes to the database.
     */
    SdkContext read() {
        return this;
    }

    @Override
    public PropertyStore openProperties() {
        return this;
    }

    @Override
    public String get(String key) {
        // Nothing is cached here. Each get reads the database again, so it sees the latest write.
        return helper.read(key);
    }

    /** Entries are written at once (DatabaseHelper.write), so there is nothing left to commit. */
    @Override
    public void commit() {
    }

    /** The database stays open for the next read. */
    @Override
    public void close() {
    }
}
