package com.apptimize;

/** Whether the library is enabled in this process. */
class ClientStateStore {
    /**
     * Starts enabled. Volatile, so a change made on one thread is seen by the others.
     */
    private volatile boolean enabled = true;

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
