package com.apptimize;

/** The watchdog's REPORT payload: what stopped and the stacks read then. */
class PayloadEvent {
    final PollingThread source;
    final String event;
    final String results;

    PayloadEvent(PollingThread source, String event, String results) {
        this.source = source;
        this.event = event;
        this.results = results;
    }

    @Override
    public String toString() {
        // The event on the first line, then the stacks text.
        return event + "\n" + results;
    }
}
