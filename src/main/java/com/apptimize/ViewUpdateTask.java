/*
 * Each run first asks the tracker for the object's view paths, then gets or creates the tracker's
 * view info for the object, root and index, and updates it with the tracker's config.
 */
package com.apptimize;

import android.view.View;

/** Tracks an object's view tree and styles it. */
class ViewUpdateTask extends DebugSettings {
    final ScreenTracker tracker;
    final Object object;
    final View root;
    final Integer index;

    ViewUpdateTask(ScreenTracker tracker, Object object, View root, Integer index) {
        this.tracker = tracker;
        this.object = object;
        this.root = root;
        this.index = index;
    }

    @Override
    public void run() {
        // The returned paths are not kept here; this call always comes before the view info is
        // fetched and updated.
        tracker.getViewPaths(object, index);
        tracker.getOrCreateViewInfo(object, root, index).update(tracker.config);
    }
}
