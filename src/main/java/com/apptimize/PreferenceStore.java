/*
 * A process-wide singleton that reads and writes boolean, long and string values in the app's
 * shared preferences. Each accessor switches to the application context and runs a task object
 * under a process lock. The lock starts as an in-process lock and becomes a file-based lock after
 * initDiskStore. Reads return their value through an atomic holder that the task fills. Writes,
 * including clearAll, go through removeKeys with a modifier object. init must be called before
 * getInstance returns a store.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class PreferenceStore {
    private static PreferenceStore instance = null;
    private final static String logTag = PreferenceStore.class.getSimpleName();
    private static final String[] strings = decodeStrings(new String[] {"", "", ""});

    static public void init(ClientContext storage) {
        // Only the first call creates the store; later calls are ignored, even with a different
        // storage.
        if (instance == null) {
            instance = new PreferenceStore(storage);
        }
    }

    static public PreferenceStore getInstance() {
        // Returns null until init has been called.
        return instance;
    }

    private PreferenceStore(ClientContext storage) {
        this.storage = storage;
        // Locks only within this process until initDiskStore replaces it.
        processLock = new InProcessLock();
    }

    private ClientContext storage = null;
    private ProcessLock processLock;

    SharedPreferences openPreferences(Context context) {
        // Mode 0 is private mode. From Honeycomb on, multi-process mode is requested, so values
        // written by another process are reloaded.
        int mode = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_MULTI_PROCESS;
        }

        // Disk reads are allowed on this thread only while the preferences open. The previous
        // policy is restored even if the call throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            // The file name is a table prefix followed by the package name, giving each app its
            // own file.
            return context.getSharedPreferences(strings[2] + context.getPackageName(), mode);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    synchronized public boolean getBoolean(final Context context, final String key, final boolean defaultValue) {
        final Context usableAppContext = context.getApplicationContext();
        // The holder starts at the default, so if locking fails and the task never runs, the
        // default is returned.
        final AtomicReference<Boolean> result = new AtomicReference<>(defaultValue);

        runGuarded(new ReadBooleanTask(this, result, usableAppContext, key, defaultValue));
        return result.get();
    }

    synchronized public void putBoolean(final Context context, final String key, final boolean value) {
        removeKeys(
            context.getApplicationContext(),
            new PutBooleanModifier(this, key, value)
        );
    }

    synchronized public long getLong(final Context context, final String key, final long defaultValue) {
        final Context usableAppContext = context.getApplicationContext();
        final AtomicReference<Long> result = new AtomicReference<>(defaultValue);

        runGuarded(new ReadLongTask(this, result, usableAppContext, key, defaultValue));
        return result.get();
    }

    synchronized public void putLong(final Context context, final String key, final long value) {
        removeKeys(
            context.getApplicationContext(),
            new PutLongModifier(this, key, value)
        );
    }

    synchronized public String getString(final Context context, final String key, final String defaultValue) {
        final Context usableAppContext = context.getApplicationContext();
        // Unlike getBoolean and getLong, this holder starts empty, so if locking fails the result
        // is null rather than defaultValue.
        final AtomicReference<String> result = new AtomicReference<>();

        runGuarded(new ReadPreferenceTask(this, result, usableAppContext, key, defaultValue));
        return result.get();
    }

    synchronized public void putString(final Context context, final String key, final String value) {
        removeKeys(
            context.getApplicationContext(),
            new PutStringModifier(this, key, value)
        );
    }

    /**
     * This is the shared write path: putBoolean, putLong, putString and clearAll all pass their
     * modifier here.
     */
    synchronized public void removeKeys(final Context context, final PreferenceModifier mod) {
        final Context usableAppContext = context.getApplicationContext();

        runGuarded(new WritePreferenceTask(this, usableAppContext, mod));
    }

    synchronized public void clearAll(Context context) {
        removeKeys(
            context.getApplicationContext(),
            new ClearModifier(this)
        );
    }

    public void initDiskStore(Context context) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // Swaps in a file-based lock so separate processes take turns. Disk writes are allowed
            // only while the lock is built.
            processLock = new FileProcessLock(new File(context.getFilesDir(), strings[1]));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private void runGuarded(DebugSettings task) {
        // Copied to a local so lock and unlock act on the same object, even if initDiskStore
        // replaces the field in between.
        final ProcessLock lock = processLock;
        try {
            // If lock throws, the task is skipped and unlock is not called; unlock runs only after
            // a successful lock.
            lock.lock();
            try {
                task.run();
            } finally {
                lock.unlock();
            }
        } catch (IOException e) {
            // An IOException from this block is logged, not rethrown, so a reader gets its
            // holder's starting value and a write has no effect.
            Logger.fatal(logTag, strings[0], e);
        }
    }

    // The string table is stored XOR-encoded and decoded once when the class loads.
    private static String[] decodeStrings(String[] encoded) {
        // The key repeats every five characters: position 6 uses key[1] = 23.
        final int[] key = {13, 23, 120, 42, 67};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }


}
