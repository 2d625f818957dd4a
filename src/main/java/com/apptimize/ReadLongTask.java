/*
 * Task that reads one long preference into a shared AtomicReference for a caller to collect after
 * it runs.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadLongTask extends DebugFlags {
    final PreferenceStore owner;
    final AtomicReference<Long> value;
    final Context appContext;
    final String key;
    final long defValue;

    ReadLongTask(PreferenceStore store, AtomicReference<Long> value, Context context, String key, long defValue) {
        this.owner = store;
        this.value = value;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed only around this read; the finally puts back the earlier
        // StrictMode policy on success or failure.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            // defValue comes back when the key is absent.
            this.value.set(this.owner.openPreferences(this.appContext).getLong(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
