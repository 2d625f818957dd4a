package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Where a SyncRecord comes from: the process and the time it was written. */
class RecordInfo {
    final int pid;
    final long timestamp;

    RecordInfo(int pid, long timestamp) {
        this.pid = pid;
        this.timestamp = timestamp;
    }

    static RecordInfo fromJson(JSONObject json) throws JSONException {
        // Both "pid" and "time" are required; a missing or non-numeric one throws JSONException.
        // toJson writes the same keys, e.g. {"pid":1234,"time":5000}.
        return new RecordInfo(json.getInt("pid"), json.getLong("time"));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("pid", pid).put("time", timestamp);
    }
}
