package com.apptimize;

/** A fragment is gone: forget its Source and paths. */
class FragmentReleaseTask extends DebugSettings {
    final ScreenTracker tracker;
    final FragmentRef fragment;

    FragmentReleaseTask(ScreenTracker tracker, FragmentRef fragment) {
        this.tracker = tracker;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Removal by a new FragmentRef works because equality is identity of the wrapped fragment.
        tracker.fragmentCache.remove(fragment);
    }
}
