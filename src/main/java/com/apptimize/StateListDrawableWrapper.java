/*
 * Wraps a StateListDrawable as JSON. For each state index it records the state set array and the
 * wrapped drawable, or null where wrapping failed.
 */
package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A state list: each state set with its drawable, wrapped (null where that drawable is not supported). */
class StateListDrawableWrapper extends DrawableWrapper {
    /**
     * Filled by the constructor with one entry per state, in order, null where wrapping failed.
     * The list comes from the caller, so any entries it already held stay in front.
     */
    final ArrayList<DrawableWrapper> states;

    StateListDrawableWrapper(DrawableBounds bounds, StateListDrawable drawable, ArrayList<DrawableWrapper> states) throws JSONException {
        super("stateList", bounds, drawable);
        this.states = states;
        JSONArray json = new JSONArray();
        for (int i = 0; i < drawable.getStateCount(); i++) {
            DrawableWrapper wrapper = null;
            try {
                // A failure for one state is logged and leaves null, so the remaining states are
                // still wrapped.
                wrapper = DrawableWrapperFactory.wrapDrawable(drawable.getStateDrawable(i));
            } catch (Exception e) {
                Logger.debug(ActionRegistry.logTag, "state drawable not supported: " + e.getMessage());
            }
            states.add(wrapper);
            json.put(new JSONObject().put("states", new JSONArray(drawable.getStateSet(i))).put("drawable", wrapper == null ? JSONObject.NULL : wrapper));
        }
        // Stored under "states" beside whatever the super constructor put.
        put("states", json);
    }
}
