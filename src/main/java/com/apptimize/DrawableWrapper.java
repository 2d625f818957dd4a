package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/** A view's drawable as the dashboard sees it (its kind, bounds and content); keeps the drawable to set it back. */
abstract class DrawableWrapper extends JSONObject {
    private final Drawable drawable;

    DrawableWrapper(String kind, DrawableBounds bounds, Drawable drawable) throws JSONException {
        this.drawable = drawable;
        put("kind", kind);
        // Without bounds, as in EmptyDrawableWrapper, only "kind" is written.
        if (bounds != null) {
            put("left", bounds.bounds.left);
            put("top", bounds.bounds.top);
            put("right", bounds.bounds.right);
            put("bottom", bounds.bounds.bottom);
            // The intrinsic size, not the bounds' size; -1 means the drawable has none.
            put("width", bounds.intrinsicWidth);
            put("height", bounds.intrinsicHeight);
        }
    }

    Drawable getDrawable() {
        return drawable;
    }
}
