package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Turns activity callbacks into the app coming to the front (started the first time, resumed later) and leaving it.
class ActivityMonitor {
    /**
     * Weak keys, so a finished activity drops out without an explicit remove.
     */
    final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final Set<Activity> visible = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Copy-on-write, so listeners can be added while others are being called outside the lock.
     */
    private final List<ActivityLifecycle> listeners = new CopyOnWriteArrayList<>();
    private boolean launched;

    ActivityMonitor(LifecycleManager manager) {
        manager.addListener(new ActivityTracker(this));
    }

    void addListener(ActivityLifecycle listener) {
        listeners.add(listener);
    }

    synchronized void trackActivity(Activity activity) {
        activities.add(activity);
    }

    // Some activity of the app is started.
    synchronized boolean isActive() {
        return !visible.isEmpty();
    }

    // activity came up
    void onActivityVisible(Activity activity) {
        boolean first;
        synchronized (this) {
            // Only the first visible activity means the app came to the front; later ones just
            // join the set.
            boolean inFront = !visible.isEmpty();
            visible.add(activity);
            if (inFront) {
                return;
            }
            first = !launched;
            launched = true;
        }
        // Listeners are called after the lock is released.
        for (ActivityLifecycle listener : listeners) {
            if (first) {
                listener.onAppStarted(activity);
            } else {
                listener.onAppResumed(activity);
            }
        }
    }

    // activity stopped
    void onActivityStopped(Activity activity) {
        synchronized (this) {
            // Nothing is reported for an activity that was not in the set, or while other
            // activities stay visible.
            if (!visible.remove(activity) || !visible.isEmpty()) {
                return;
            }
        }
        for (ActivityLifecycle listener : listeners) {
            listener.onAppStopped();
        }
    }

    // The last activity is gone: the next one to come up starts the app again.
    void onLastActivityDestroyed(boolean stopped) {
        // If the app already reported stopped, there is no second onAppStopped; otherwise the
        // leftovers are cleared and it is reported now.
        if (!stopped) {
            synchronized (this) {
                visible.clear();
            }
            for (ActivityLifecycle listener : listeners) {
                listener.onAppStopped();
            }
        }
        synchronized (this) {
            launched = false;
        }
    }
}
