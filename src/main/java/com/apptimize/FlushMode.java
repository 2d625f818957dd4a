package com.apptimize;

/** Whether a stored entry asks for an upload now or waits for the next one. */
enum FlushMode {
    /**
     * Declaration order sets each constant's ordinal(), so reordering changes it.
     */
    DEFERRED, IMMEDIATE
}
