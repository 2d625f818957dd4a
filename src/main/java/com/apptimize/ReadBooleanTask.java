/*
 * Task that reads one boolean preference into a shared AtomicReference, so a caller on another
 * thread can take the result after it runs.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadBooleanTask extends DebugFlags {
    final PreferenceStore owner;
    final AtomicReference<Boolean> value;
    final Context appContext;
    final String key;
    final boolean defValue;

    ReadBooleanTask(PreferenceStore store, AtomicReference<Boolean> value, Context context, String key, boolean defValue) {
        this.owner = store;
        this.value = value;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed while the preferences open and read, so StrictMode won't flag
        // them; the finally puts back the caller's policy even if the read throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(this.owner.openPreferences(this.appContext).getBoolean(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
