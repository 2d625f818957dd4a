/*
 * Forwards app start, resume and stop events to an ExperimentManager, opening or closing its
 * session and adjusting its pending-operation count. Every handler returns at once after the
 * manager has been shut down.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;

/**
 * Listens for app lifecycle events.
 */
class LifecycleListener implements ActivityLifecycle {
    final ExperimentManager manager;

    LifecycleListener(final ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAppStopped() {
        if (manager.isShutdown) {
            return;
        }
        // Update Session Cache
        manager.sessionCache.endSession();

        // Stop Tracker
        manager.tracker.stop();

        // Update count of pending operations
        manager.updatePendingCount(-1);
    }

    @Override
    public void onAppStarted(final Activity activity) {
        if (manager.isShutdown) {
            return;
        }
        // Update Session Cache
        manager.sessionCache.startSession();

        // Enrollments refresh on start only outside debug mode or when the device is explicitly
        // enabled. A resume never refreshes them.
        if (!manager.debugMode || DeviceUtils.isExplicitlyEnabled(activity)) {
            // Refresh enrollments
            manager.refreshEnrollments(Collections.emptyMap(),
                                       Collections.emptyMap());
        }
        // Update count of pending operations
        manager.updatePendingCount(1);
    }
    
    @Override
    public void onAppResumed(final Activity activity) {
        if (manager.isShutdown) {
            return;
        }
        manager.sessionCache.startSession();
        manager.updatePendingCount(1);
    }
    
}
