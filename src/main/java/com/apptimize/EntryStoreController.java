/*
 * Queues builders and their flush modes in two parallel lists that must stay index-aligned.
 * releaseWaiters builds and stores them in arrival order, then clears both lists.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Turns event builders into the session's records; holds them back while no session is ready. */
class EntryStoreController {
    final SessionCache owner;
    private final List<BaseBuilder> waiting = new ArrayList<>();
    private final List<FlushMode> waitingModes = new ArrayList<>();

    EntryStoreController(SessionCache owner) {
        this.owner = owner;
    }

    synchronized void add(String reason, BaseBuilder builder, FlushMode mode) {
        Logger.verbose(ExperimentManager.LOG_TAG, "entry waits for a session " + reason);
        waiting.add(builder);
        waitingModes.add(mode);
    }

    synchronized void releaseWaiters() {
        for (int i = 0; i < waiting.size(); i++) {
            processEvent(waiting.get(i), waitingModes.get(i));
        }
        // The lists are cleared only after every waiter is processed, so if build or store throws,
        // the whole queue stays, including entries already stored.
        waiting.clear();
        waitingModes.clear();
    }

    /**
     * Builds the record now and stores it, passing true to store only for FlushMode.IMMEDIATE.
     */
    void processEvent(BaseBuilder builder, FlushMode mode) {
        owner.store(builder.build(), mode == FlushMode.IMMEDIATE);
    }
}
