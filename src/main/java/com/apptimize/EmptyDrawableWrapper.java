/*
 * A drawable entry of kind "empty" that has no bounds and no drawable.
 */
package com.apptimize;

import org.json.JSONException;

class EmptyDrawableWrapper extends DrawableWrapper {
    EmptyDrawableWrapper() throws JSONException {
        super("empty", null, null);
    }
}
