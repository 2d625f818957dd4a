/*
 * Builds a variant from JSON whose "actions" array becomes Action objects in one group, and writes
 * them back under the same key on top of the base variant's JSON. toJson reads the live group
 * list, so actions added or removed through getActionGroup appear in the output.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A variant that carries actions (visual changes). */
class ActionVariant extends Variant {
    private final ActionGroup group = new ActionGroup();

    ActionVariant(JSONObject json) throws JSONException {
        super(json, null);
        // With org.json, getJSONArray throws JSONException when "actions" is missing or is not an
        // array, so construction fails.
        JSONArray actions = json.getJSONArray("actions");
        for (int i = 0; i < actions.length(); i++) {
            group.actions.add(new Action(actions.getJSONObject(i)));
        }
    }

    ActionGroup getActionGroup() {
        return group;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONArray actions = new JSONArray();
        for (Action action : group.actions) {
            actions.put(action.data);
        }
        return super.toJson().put("actions", actions);
    }

    static class ActionGroup {
        final List<Action> actions = new ArrayList<Action>();
    }
}
