/*
 * Describes a bitmap drawable and adds the bitmap's pixel width and height to the wrapper's JSON.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;

class BitmapDrawableWrapper extends DrawableWrapper {
    BitmapDrawableWrapper(DrawableBounds bounds, BitmapDrawable drawable) throws JSONException {
        super("bitmap", bounds, drawable);
        Bitmap bitmap = drawable.getBitmap();
        // A drawable with no bitmap gets no size keys.
        if (bitmap != null) {
            put("bitmapWidth", bitmap.getWidth());
            put("bitmapHeight", bitmap.getHeight());
        }
    }
}
