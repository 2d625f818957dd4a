/*
 * Any scroll in the view tree it is registered on tells the screen tracker that the layout
 * changed.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ScreenTracker tracker;

    ScrollListener(ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScrollChanged() {
        tracker.notifyLayoutChanged();
    }
}
