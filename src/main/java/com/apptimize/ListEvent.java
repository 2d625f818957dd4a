/*
 * An event that stores the string form of each of its builder's items in a JSON array written
 * under "items"; a null item list gives an empty array.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ListEvent extends BaseEvent {
    private final JSONArray items = new JSONArray();

    protected ListEvent(ListBuilder<?> builder) {
        super(builder);
        List<AttributeMap> list = builder.getItems();
        if (list != null) {
            for (AttributeMap item : list) {
                items.put(String.valueOf(item));
            }
        }
    }

    @Override
    protected void fillJson(JSONObject data) throws JSONException {
        data.put("items", items);
    }
}
