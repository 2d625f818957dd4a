/*
 * When an activity is in front, records the fragment's paths and then updates that fragment's
 * info, created on first use, with the tracker's config.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/** Tracks a fragment of the activity in front and styles it. */
class FragmentUpdateTask extends DebugSettings {
    final ScreenTracker tracker;
    final FragmentRef fragment;
    final View root;

    FragmentUpdateTask(ScreenTracker tracker, FragmentRef fragment, View root) {
        this.tracker = tracker;
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public void run() {
        Activity activity = tracker.executor.getCurrentActivity();
        // With no activity in front, the update is skipped.
        if (activity == null) return;
        tracker.getFragmentPaths(activity, fragment);
        tracker.getOrCreateFragmentInfo(activity, fragment, root).update(tracker.config);
    }
}
