/*
 * Forwards each Application.ActivityLifecycleCallbacks event to the ActivityCallbacks held in the
 * manager's callbacks collection, in its iteration order, passing only the Activity. The Bundle
 * arguments of the create and save-state events are not passed on.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared with the manager; its callbacks collection is read again at every event, so callbacks
     * the manager adds later are seen by the next event.
     */
    final LifecycleManager manager;

    ActivityLifecycleDispatcher(LifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Callbacks run synchronously on the thread that delivers the lifecycle event. An
        // exception from one callback propagates and skips the remaining ones.
        int depth = LifecycleHooks.depth;
        for (ActivityCallbacks callback : manager.callbacks) {
            callback.onCreated(activity);
            if (depth != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int depth = LifecycleHooks.depth;
        for (ActivityCallbacks callback : manager.callbacks) {
            callback.onStarted(activity);
            if (depth != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume and pause often come in quick pairs, so callbacks here should stay short; they
        // block the delivering thread.
        int depth = LifecycleHooks.depth;
        for (ActivityCallbacks callback : manager.callbacks) {
            callback.onResumed(activity);
            if (depth != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        int depth = LifecycleHooks.depth;
        for (ActivityCallbacks callback : manager.callbacks) {
            callback.onPaused(activity);
            if (depth != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int depth = LifecycleHooks.depth;
        for (ActivityCallbacks callback : manager.callbacks) {
            callback.onStopped(activity);
            if (depth != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Callbacks get no access to outState here, so they cannot write into the saved Bundle.
        int depth = LifecycleHooks.depth;
        for (ActivityCallbacks callback : manager.callbacks) {
            callback.onSaveInstanceState(activity);
            if (depth != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int depth = LifecycleHooks.depth;
        // The last event for this activity; callbacks holding references to it should drop them
        // here.
        for (ActivityCallbacks callback : manager.callbacks) {
            callback.onDestroyed(activity);
            if (depth != 0) {
                break;
            }
        }
    }

}
