package com.apptimize;

import android.view.View;

/** A hook saw a view change: report the screen again. */
class HookListener {
    final ScreenTracker tracker;

    HookListener(ScreenTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    /**
     * The changed view is not used. The whole screen is reported again.
     */
    void onViewChanged(View view) {
        tracker.notifyLayoutChanged();
    }
}
