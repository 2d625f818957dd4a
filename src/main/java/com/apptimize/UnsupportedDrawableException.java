/*
 * Reports a drawable that cannot be described. The message names its class, or null when the
 * drawable itself is null.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

class UnsupportedDrawableException extends UnsupportedPropertyException {
    UnsupportedDrawableException(Drawable drawable) {
        super("Unsupported drawable: " + (drawable == null ? null : drawable.getClass().getName()));
    }
}
