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

    ReadPreferenceTask(PreferenceStore store, AtomicReference atomicReference, Context context, String str, String str2) {
        this.owner = store;
        this.value = atomicReference;
        this.appContext = context;
        this.key = str;
        this.defValue = str2;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            this.value.set(this.owner.openPreferences(this.appContext).getString(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
