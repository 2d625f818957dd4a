/*
 * Describes a solid colour by wrapping a new ColorDrawable and recording the colour value.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;

import org.json.JSONException;

class ColorDrawableWrapper extends DrawableWrapper {
    ColorDrawableWrapper(DrawableBounds bounds, int color) throws JSONException {
        super("color", bounds, new ColorDrawable(color));
        put("color", color);
    }
}
