package com.apptimize;

/** Screen events of ScreenTracker's dispatcher lead to a new report. */
class DispatcherListener implements EventDispatcher.Listener {
    final ScreenTracker tracker;

    DispatcherListener(ScreenTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onEvent(EventType2 type, Object payload) {
        // Every event type leads to a report; the payload is not read.
        tracker.notifyLayoutChanged();
    }
}
