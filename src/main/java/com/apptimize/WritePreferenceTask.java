/*
 * Applies one PreferenceModifier to the store's preferences and commits the change synchronously.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class WritePreferenceTask extends DebugFlags {
    final PreferenceStore owner;
    final Context appContext;
    final PreferenceModifier modifier;

    WritePreferenceTask(PreferenceStore store, Context context, PreferenceModifier preferenceModifier) {
        this.owner = store;
        this.appContext = context;
        this.modifier = preferenceModifier;
    }

    @Override
    public void run() {
        SharedPreferences prefs = this.owner.openPreferences(this.appContext);
        // The policy is relaxed only after the preferences are opened, so the open runs under the
        // thread's normal policy while the editing and the disk commit are covered.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = prefs.edit();

            modifier.putValue(prefs, editor);

            // commit blocks until the change is written. The previous policy is restored in
            // finally, even if the modifier or the commit throws.
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
