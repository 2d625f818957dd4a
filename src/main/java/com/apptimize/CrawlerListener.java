package com.apptimize;

/** Hears from the view crawler that views were styled: the dashboard gets a new report. */
class CrawlerListener {
    final ScreenTracker tracker;

    CrawlerListener(ScreenTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Each styling pass asks for a report; nothing here batches them.
     */
    void onStyled() {
        tracker.notifyLayoutChanged();
    }
}
