/*
 * Holds named flag sets under the store's own lock and tells each listener after every put;
 * readers get copies taken under that lock, so they can iterate without holding it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Named sets of flags; listeners hear each change. */
class FlagSetStore {
    private final Map<String, Set<String>> flagSets = new HashMap<>();
    private final List<FlagSetListener> listeners = new CopyOnWriteArrayList<>();

    void addListener(FlagSetListener listener) {
        listeners.add(listener);
    }

    void put(String name, Set<String> flags) {
        synchronized (this) {
            flagSets.put(name, flags);
        }
        // Listeners run after the lock is released, so one can read the store back; the
        // copy-on-write list lets listeners be added while this loop runs.
        for (FlagSetListener listener : listeners) {
            listener.onFlagSetsChanged();
        }
    }

    /** The flag set values, as a source for the enrollment engine. */
    Map<String, Set<String>> asSource() {
        return flagSetMap();
    }

    synchronized List<String> getSources() {
        return new ArrayList<>(flagSets.keySet());
    }

    synchronized Map<String, Set<String>> flagSetMap() {
        return new HashMap<>(flagSets);
    }
}
