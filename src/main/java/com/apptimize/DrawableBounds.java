/*
 * Captures a drawable's bounds and intrinsic size at one moment; copyBounds returns a new Rect, so
 * a later setBounds on the drawable leaves it unchanged.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Where a drawable is drawn and its own size. */
class DrawableBounds {
    final Rect bounds;
    final int intrinsicWidth;
    final int intrinsicHeight;

    private DrawableBounds(Rect bounds, int intrinsicWidth, int intrinsicHeight) {
        this.bounds = bounds;
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;
    }

    static DrawableBounds of(Drawable drawable) {
        return new DrawableBounds(drawable.copyBounds(), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /** The drawable inside platform wrappers (inset, scale, ...). */
    static Drawable unwrap(Drawable drawable) {
        // Stops at the first wrapper with no inner drawable and returns that wrapper, so a
        // non-null input never gives null; a null input comes back as null.
        while (drawable instanceof android.graphics.drawable.DrawableWrapper
                && ((android.graphics.drawable.DrawableWrapper) drawable).getDrawable() != null) {
            drawable = ((android.graphics.drawable.DrawableWrapper) drawable).getDrawable();
        }
        return drawable;
    }
}
