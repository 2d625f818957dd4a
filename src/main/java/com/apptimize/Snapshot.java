package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/** An item whose matching and non-matching conditions can be reported. */
interface Snapshot {
    Long getEntityId();

    /**
     * These two methods split the item's conditions into those that match the context and those
     * that do not.
     */
    JSONArray matchingJson(EvaluationContext context) throws JSONException;

    JSONArray nonMatchingJson(EvaluationContext context) throws JSONException;
}
