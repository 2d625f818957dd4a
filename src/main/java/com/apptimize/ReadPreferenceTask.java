/*
 * Reads one string preference from the store's preferences into an AtomicReference, and stores
 * defValue when the key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadPreferenceTask extends DebugFlags {
    final PreferenceStore owner;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final String defValue;

    ReadPreferenceTask(PreferenceStore store, AtomicReference value, Context context, String key, String defValue) {
        this.owner = store;
        this.value = value;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk writes are allowed on this thread while the preferences are opened and read. The
        // previous policy is restored in finally, even if the open or the read throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            this.value.set(this.owner.openPreferences(this.appContext).getString(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
