/*
 * Tracks one part of a screen: an activity's decor view, a fragment's root or another object's
 * root, each built by its own factory method. Each Source holds its root weakly, so update and
 * toJson skip the view once it has been collected. update passes the current key-value changes and
 * the set of already-styled views to the crawler. toJson describes the part for reporting.
 * getItems returns one path entry that identifies the part by kind, class and optional index.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** A tracked part of a screen (activity, fragment or other object) with its root view. */
class Source {
    private final String kind;
    private final String screen;
    private final Integer index;
    private final WeakReference<View> root;
    private final ComponentFactory crawler;
    private final List<AttributeMap> items;
    /**
     * Views the crawler has styled. Weak keys let these views be collected, and the same set is
     * passed to every apply call.
     */
    private final Set<View> styled = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private Source(String kind, Class<?> type, View root, Integer index, ComponentFactory crawler) {
        this.kind = kind;
        this.screen = type.getName();
        this.index = index;
        // A weak reference does not keep the view from being collected; update and toJson check it
        // for null before use.
        this.root = new WeakReference<View>(root);
        this.crawler = crawler;
        // Built once, as an unmodifiable one-entry list, so getItems returns the same list every
        // time.
        this.items = Collections.singletonList(PathKeys.createIndexed(kind, type, null, index));
    }

    static Source forActivity(Activity activity, StateResult state, ComponentFactory crawler) {
        // The root is the window's decor view; activity and fragment sources carry a null index.
        return new Source("activity", activity.getClass(), activity.getWindow().getDecorView(), null, crawler);
    }

    static Source forFragment(FragmentRef fragment, Activity activity, View root, StateResult state, ComponentFactory crawler) {
        return new Source("fragment", fragment.getFragment().getClass(), root, null, crawler);
    }

    static Source forObject(Object object, View root, Integer index, StateResult state, ComponentFactory crawler) {
        return new Source("object", object.getClass(), root, index, crawler);
    }

    List<AttributeMap> getItems() {
        return items;
    }

    /** Applies the changes in force to this part's views. */
    void update(StateResult state) {
        View view = root.get();
        if (view != null) crawler.apply(view, screen, state.getChanges(), styled);
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("kind", kind);
            json.put("screen", screen);
            // putOpt skips a null index, so activity and fragment JSON has no index key.
            json.putOpt("index", index);
            View view = root.get();
            if (view != null) json.put("view", crawler.describe(view));
        } catch (JSONException e) {
            // On a JSON failure the error is logged and the partly filled object is still
            // returned.
            Logger.error(ScreenTracker.simpleName, "cannot describe " + screen, e);
        }
        return json;
    }
}
