/*
 * When run, calls onExperimentsProcessed on each listener in list order. The list is held, not
 * copied, so its contents at run time decide who is called, and an exception from one listener
 * stops the rest.
 */
package com.apptimize;

import java.util.List;

class ExperimentsProcessedNotifier extends DebugSettings {
    private final List<Apptimize.OnExperimentsProcessedListener> listeners;

    ExperimentsProcessedNotifier(ExperimentManager owner, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
        }
    }
}
