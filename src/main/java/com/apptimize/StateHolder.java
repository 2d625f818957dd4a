package com.apptimize;

/** Holds one StoredState of StateManager (the remote or the local one). */
class StateHolder {
    private final StorageProvider storage;
    private final ClientContext context;
    private final boolean local;
    private StoredState state;

    StateHolder(StorageProvider storage, ClientContext context, boolean local) {
        this.storage = storage;
        this.context = context;
        this.local = local;
    }

    /**
     * All access is synchronized, so a state set on one thread is seen by a later getState on
     * another.
     */
    synchronized StoredState getState() {
        return state;
    }

    /**
     * null is accepted here and has the same effect as reset or clear.
     */
    synchronized void setState(StoredState state) {
        this.state = state;
    }

    /** Forgets the state in force, so the next config is applied whatever its sequence number. */
    synchronized void reset() {
        state = null;
    }

    /** Drops the state. */
    synchronized void clear() {
        state = null;
    }
}
