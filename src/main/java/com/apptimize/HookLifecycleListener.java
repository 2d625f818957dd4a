package com.apptimize;

import android.app.Activity;

/** With method hooks active: a started activity is restyled from scratch, as hooks may have missed changes. */
class HookLifecycleListener implements ActivityCallbacks {
    final ScreenTracker tracker;

    HookLifecycleListener(ScreenTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override public void onCreated(Activity activity) { }
    /**
     * Only start triggers work. It asks for a full snapshot rather than a layout notice, since
     * hooks may have missed changes.
     */
    @Override public void onStarted(Activity activity) { tracker.scheduleSnapshot(); }
    @Override public void onResumed(Activity activity) { }
    @Override public void onPaused(Activity activity) { }
    @Override public void onStopped(Activity activity) { }
    @Override public void onSaveInstanceState(Activity activity) { }
    @Override public void onDestroyed(Activity activity) { }
}
