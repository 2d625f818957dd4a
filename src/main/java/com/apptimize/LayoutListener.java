/*
 * Forwards every global layout pass of the observed view tree to the tracker as a layout change.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ScreenTracker tracker;

    LayoutListener(ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.notifyLayoutChanged();
    }
}
