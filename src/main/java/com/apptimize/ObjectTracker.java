/*
 * Maps weakly held objects to the activity each belongs to. attach, track and handleObject add an
 * object with a null activity and never overwrite an existing entry. trackWithActivity always sets
 * the activity.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

// Objects (fragments) seen by the object hooks, with the activity they belong to where known.
class ObjectTracker {
    /**
     * Weak keys let an entry vanish once its object is otherwise unreachable; the wrapper makes
     * single calls thread-safe.
     */
    final Map<Object, Activity> objects = Collections.synchronizedMap(new WeakHashMap<Object, Activity>());

    void attach(Object object) {
        objects.putIfAbsent(object, null);
    }

    void detach(Object object) {
        objects.remove(object);
    }

    void track(Object object) {
        attach(object);
    }

    static void handleObject(ObjectTracker tracker, Object object) {
        tracker.attach(object);
    }

    static void trackWithActivity(ObjectTracker tracker, Object object, Activity activity) {
        tracker.objects.put(object, activity);
    }
}
