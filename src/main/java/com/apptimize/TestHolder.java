package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** Holds the run state; its selected test ids are kept in the preferences and read back at the next start. */
class TestHolder {
    private static final String KEY = "selectedTests";
    private final SharedPreferences prefs;
    private RunState store;

    TestHolder(Context context) {
        prefs = context.getSharedPreferences(ConfigStore.PREFS, Context.MODE_PRIVATE);
    }

    synchronized RunState getStore() {
        // Loaded once and lazily. Only the selected ids are restored; the other parts start as
        // null.
        if (store == null) {
            Set<Long> ids = new HashSet<>();
            // Preferences keep strings only, so ids are stored as text. An entry that is not a
            // number throws.
            for (String id : prefs.getStringSet(KEY, new HashSet<String>())) ids.add(Long.valueOf(id));
            store = new RunState(null, ids, null);
        }
        return store;
    }

    synchronized void setStore(RunState state) {
        store = state;
        Set<String> ids = new HashSet<>();
        for (Long id : state.getSelectedTestIds()) ids.add(String.valueOf(id));
        // apply writes in the background, while the new state is in memory at once.
        prefs.edit().putStringSet(KEY, ids).apply();
    }
}
