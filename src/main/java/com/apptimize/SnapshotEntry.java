package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An activated experiment's item with the conditions that match and don't match, as the link sends it. */
class SnapshotEntry extends JSONObject {
    SnapshotEntry(MessageHandler handler, Long id, Snapshot snapshot, EvaluationContext context) throws JSONException {
        // The given id is written, not snapshot.getEntityId(). A null id leaves the key out, since
        // put with null removes it.
        put("id", id);
        put("matching", snapshot.matchingJson(context));
        put("nonMatching", snapshot.nonMatchingJson(context));
    }
}
