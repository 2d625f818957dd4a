/*
 * Crawls Android view trees. describe turns a view and its descendants into JSON with class, id,
 * bounds and the properties the registry collects. apply groups key-value changes by target view,
 * gives back original values to views it styled before but no longer targets, and records which
 * views it styles now. HookEvents passes view-changed reports on to every listener.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The view crawler: describes view trees for the dashboard and applies property changes to live views. */
class ComponentFactory {
    static boolean debug = false;

    /** Listeners of views that hooks report as changed. */
    static class HookEvents {
        /**
         * Copy-on-write lets listeners be added while viewChanged iterates, without any locking.
         */
        private final List<HookListener> listeners = new CopyOnWriteArrayList<HookListener>();

        void addListener(HookListener listener) {
            listeners.add(listener);
        }

        void viewChanged(View view) {
            for (HookListener listener : listeners) listener.onViewChanged(view);
        }
    }

    final ActionRegistry registry;
    private final Config config;
    private final CrawlerListener listener;
    private final HookEvents hookEvents = new HookEvents();

    ComponentFactory(ClassLoader classLoader, ActionRegistry registry, Config config, CrawlerListener listener, ClientContext context) {
        this.registry = registry;
        this.config = config;
        this.listener = listener;
    }

    Config getConfig() {
        return config;
    }

    HookEvents getHookEvents() {
        return hookEvents;
    }

    /**
     * Recurses into every ViewGroup, listing children in index order, so a deep tree means a deep
     * call stack.
     */
    JSONObject describe(View view) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("class", view.getClass().getName());
        json.putOpt("id", idName(view));
        json.put("left", view.getLeft());
        json.put("top", view.getTop());
        json.put("width", view.getWidth());
        json.put("height", view.getHeight());
        json.put("properties", registry.collectViewActions(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            JSONArray children = new JSONArray();
            for (int i = 0; i < group.getChildCount(); i++) children.put(describe(group.getChildAt(i)));
            json.put("children", children);
        }
        return json;
    }

    /**
     * Returns the resource name in package:type/entry form, or null for a view with no id.
     */
    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            // Ids missing from the resources, such as ones generated at run time, throw
            // Resources.NotFoundException, a RuntimeException, and so give null.
            return view.getResources().getResourceName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Styles the views under root with the changes for screen; views styled before and not now get their
     * original values back. styled holds the views this root has styled.
     */
    void apply(View root, String screen, List<KeyValueChange> changes, Set<View> styled) {
        // Insertion order keeps views in the order their first change appears.
        Map<View, List<PropertyBinding>> byView = new LinkedHashMap<View, List<PropertyBinding>>();
        for (KeyValueChange change : changes) {
            // A change with no screen applies on every screen, while one that names another screen
            // is skipped.
            if (change.getScreen() != null && !change.getScreen().equals(screen)) continue;
            View view = findView(root, change.getView());
            // Changes whose view name resolves to no view under root are dropped without notice.
            if (view == null) continue;
            if (!byView.containsKey(view)) byView.put(view, new ArrayList<PropertyBinding>());
            byView.get(view).add(new PropertyBinding(change.getKey(), change.getValue()));
        }
        // The loop runs over a copy. Views styled last time but not targeted now get an empty
        // list, which gives them back their original values.
        for (View view : new ArrayList<View>(styled)) {
            if (!byView.containsKey(view)) byView.put(view, Collections.<PropertyBinding>emptyList());
        }
        // styled is rebuilt from scratch, so afterwards it holds only views that got at least one
        // binding.
        styled.clear();
        for (Map.Entry<View, List<PropertyBinding>> entry : byView.entrySet()) {
            ViewComponent.of(registry, entry.getKey()).apply(entry.getValue());
            if (!entry.getValue().isEmpty()) styled.add(entry.getKey());
        }
        // The listener fires whenever any view was touched, including a call that only restores
        // views.
        if (!byView.isEmpty()) listener.onStyled();
    }

    private static View findView(View root, String name) {
        // A null view name targets the root itself.
        if (name == null) return root;
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        // getIdentifier returns 0 for an unknown name, and findViewById still returns null when
        // that id is not under root.
        return id == 0 ? null : root.findViewById(id);
    }
}
