/*
 * Stores string values by string key in one table, "entries", of a version-1 SQLite database. read
 * and write open the database on demand, while warmUp runs a PostDatabaseTask so that the first
 * open can happen before it is needed.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Executor;

/** A key-value table in SQLite; warmUp opens it on an executor ahead of use. */
class DatabaseHelper extends SQLiteOpenHelper {
    static final String TAG = DatabaseHelper.class.getSimpleName();
    volatile boolean warmingUp;

    DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entries (key TEXT PRIMARY KEY, value TEXT)");
    }

    /**
     * Never called while the constructor passes version 1, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void warmUp(Executor executor) {
        executor.execute(new PostDatabaseTask(this));
    }

    /** Opens the database on the calling thread (ApptimizeCore3.warmUpExecutors allows its disk writes). */
    void warmUp() {
        // Runnable::run as the executor runs the task inline on the calling thread.
        warmUp(Runnable::run);
    }

    String read(String key) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM entries WHERE key = ?", new String[]{key})) {
            // key is the primary key, so at most one row matches; no row gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    void write(String key, String value) {
        // A null value deletes the row, so read then returns null for it, as for a key never
        // written.
        if (value == null) {
            getWritableDatabase().delete("entries", "key = ?", new String[]{key});
            return;
        }
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        // CONFLICT_REPLACE overwrites an existing row with the same key, which makes write an
        // upsert.
        getWritableDatabase().insertWithOnConflict("entries", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
