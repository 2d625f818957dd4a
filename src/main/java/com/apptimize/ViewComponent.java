/*
 * Keeps one component per view in a synchronized weak map, so the map never keeps a view alive.
 * apply stores the new bindings as state and runs ViewPropertyApplyTask on the view.
 * applyAllValues writes back the originals in pendingValues for keys that are not kept, and
 * removes each entry it handles. updating is set for each restoring write and then returns to its
 * previous value.
 */
package com.apptimize;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;

// The style bindings of one live view, with the original values of the properties they changed.
class ViewComponent {
    static final String TAG = ViewComponent.class.getSimpleName();
    /**
     * Views are weak keys, and a component holds its view only through a WeakReference, so an
     * entry never keeps its own key reachable.
     */
    private static final Map<View, ViewComponent> byView = Collections.synchronizedMap(new WeakHashMap<View, ViewComponent>());

    /**
     * The original value of each changed property, by key.
     */
    final Map<PropertyKey, Object> pendingValues = new HashMap<>();
    final ActionRegistry propertyReader;
    private final WeakReference<View> view;
    /**
     * A component starts with no bindings.
     */
    State state = new State(Collections.<PropertyBinding>emptyList());
    boolean updating;

    private ViewComponent(ActionRegistry propertyReader, View view) {
        this.propertyReader = propertyReader;
        this.view = new WeakReference<>(view);
    }

    /**
     * This gives null for a view that never got a component.
     */
    static ViewComponent forView(Object view) {
        return byView.get(view);
    }

    static ViewComponent of(ActionRegistry registry, View view) {
        // This locks the map, which is also the lock synchronizedMap uses, so the check and the
        // put are atomic together.
        synchronized (byView) {
            ViewComponent component = byView.get(view);
            if (component == null) {
                // The registry from the first call is kept. Later calls for the same view do not
                // replace it.
                component = new ViewComponent(registry, view);
                byView.put(view, component);
            }
            return component;
        }
    }

    // Sets the view's properties to bindings; the ones styled before and not now get their original values back.
    void apply(List<PropertyBinding> bindings) {
        View v = view.get();
        // If the view has been collected, state stays as it was and nothing runs.
        if (v != null) {
            state = new State(bindings);
            new ViewPropertyApplyTask(this, v).run();
        }
    }

    // Restores the original value of every changed property that is not in keep.
    static void applyAllValues(ViewComponent component, Set<PropertyKey> keep) {
        View v = component.view.get();
        for (Iterator<Map.Entry<PropertyKey, Object>> it = component.pendingValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<PropertyKey, Object> entry = it.next();
            if (keep.contains(entry.getKey())) {
                continue;
            }
            // The entry is removed before the write, so a failed restore is not tried again, and
            // entries are dropped even when the view is gone.
            it.remove();
            if (v == null) {
                continue;
            }
            // The previous flag is saved and put back, so a restore that runs inside another
            // update leaves updating set.
            boolean wasUpdating = component.updating;
            component.updating = true;
            try {
                entry.getKey().set(v, entry.getValue());
            } catch (JSONException | PropertyException e) {
                // A failure is logged and the loop goes on to the remaining properties.
                Logger.error(TAG, "Cannot restore " + entry.getKey().getName(), e);
            } finally {
                component.updating = wasUpdating;
            }
        }
    }

    /**
     * An immutable holder for the bindings list that was last applied.
     */
    static final class State {
        private final List<PropertyBinding> bindings;

        State(List<PropertyBinding> bindings) {
            this.bindings = bindings;
        }

        List<PropertyBinding> getBindings() {
            return bindings;
        }
    }
}
