package com.apptimize;

/** The kind of an event sent to the dashboard: its key on the link. */
interface EventKind {
    /**
     * Returns the key that stands for this kind on the link.
     */
    String getKey();
}
