package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON form of a SyncRecord, under the keys SyncRecord.fromJson reads. */
class SyncRecordJson extends JSONObject {
    SyncRecordJson(SyncRecord record) {
        try {
            // Keys come from SyncRecord.STRINGS so that writer and reader agree.
            put(SyncRecord.STRINGS[2], record.descriptor.toJson());
            put(SyncRecord.STRINGS[0], record.key);
            put(SyncRecord.STRINGS[1], record.data);
        } catch (JSONException e) {
            // Turned into an unchecked exception, so callers need not handle JSONException.
            throw new IllegalStateException(e);
        }
    }
}
