/*
 * Base type for objects that render themselves as one JSON object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseJson {
    public abstract JSONObject toJson() throws JSONException;
}
