package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Turns activity callbacks into the app coming to the front (started the first time, resumed later) and leaving it.
class ActivityMonitor {
    final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final Set<Activity> visible = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final List<ActivityLifecycle> listeners = new CopyOnWriteArrayList<>();
    private boolean launched;

    ActivityMonitor(LifecycleManager manager) {
        manager.addListener(new ActivityTracker(this, null));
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
    static void access$300(ActivityMonitor monitor, Activity activity) {
        boolean first;
        synchronized (monitor) {
            boolean inFront = !monitor.visible.isEmpty();
            monitor.visible.add(activity);
            if (inFront) {
                return;
            }
            first = !monitor.launched;
            monitor.launched = true;
        }
        for (ActivityLifecycle listener : monitor.listeners) {
            if (first) {
                listener.onAppStarted(activity);
            } else {
                listener.onAppResumed(activity);
            }
        }
    }

    // activity stopped
    static void access$400(ActivityMonitor monitor, Activity activity) {
        synchronized (monitor) {
            if (!monitor.visible.remove(activity) || !monitor.visible.isEmpty()) {
                return;
            }
        }
        for (ActivityLifecycle listener : monitor.listeners) {
            listener.onAppStopped();
        }
    }

    // The last activity is gone: the next one to come up starts the app again.
    static void access$700(ActivityMonitor monitor, boolean stopped) {
        if (!stopped) {
            synchronized (monitor) {
                monitor.visible.clear();
            }
            for (ActivityLifecycle listener : monitor.listeners) {
                listener.onAppStopped();
            }
        }
        synchronized (monitor) {
            monitor.launched = false;
        }
    }
}
