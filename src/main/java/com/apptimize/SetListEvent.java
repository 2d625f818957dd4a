/*
 * An event whose JSON carries two arrays built once in the constructor: "ids" with the builder's
 * test ids and "entries" with one object per enrollment key. A null set or list leaves its array
 * empty, and fillJson only attaches the prepared arrays.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SetListEvent extends BaseEvent {
    private final JSONArray ids = new JSONArray();
    private final JSONArray entries = new JSONArray();

    protected SetListEvent(SetListBuilderBase<?> builder) {
        super(builder);
        Set<Long> idSet = builder.getIds();
        if (idSet != null) {
            for (Long id : idSet) {
                // The ids appear in the set's iteration order.
                ids.put(id);
            }
        }
        List<EnrollmentKey> keys = builder.getEntries();
        if (keys != null) {
            for (EnrollmentKey key : keys) {
                entries.put(toJson(key));
            }
        }
    }

    static JSONObject toJson(EnrollmentKey key) {
        JSONObject json = new JSONObject();
        try {
            json.put("testId", key.getTestId());
            json.put("cycle", key.getCycle());
            json.put("variantId", key.getVariantId());
        } catch (JSONException e) {
            // JSONException is wrapped in an unchecked exception, so the constructor can call
            // toJson without declaring it.
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    protected void fillJson(JSONObject data) throws JSONException {
        data.put("ids", ids);
        data.put("entries", entries);
    }
}
