/*
 * Turns an Android Drawable into a DrawableWrapper subtype chosen by the class of the drawable
 * that DrawableBounds.unwrap returns, carrying bounds taken from the drawable passed in. Null
 * yields an EmptyDrawableWrapper, and unhandled classes throw UnsupportedDrawableException, which
 * ActionRegistry.collectViewActions skips quietly unless in debug mode.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.util.ArrayList;

import lombok.SneakyThrows;

public class DrawableWrapperFactory {
    /**
     * Message for the ColorDrawable case on platforms below Honeycomb.
     */
    private static final String errorMessage;

    static {
        errorMessage = decode("");
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Same five-position mask cycle as the other decoders; the while loop leaves empty input
        // unchanged.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 36;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Lombok lets checked exceptions thrown in the body escape without a throws clause.
     */
    @SneakyThrows
    public static DrawableWrapper wrapDrawable(Drawable drawable) {
        if (drawable == null) {
            return new EmptyDrawableWrapper();
        }

        // Bounds are read before unwrapping, so they describe the outer drawable, not the inner
        // one.
        DrawableBounds bounds = DrawableBounds.of(drawable);
        Drawable unwrapped = DrawableBounds.unwrap(drawable);
        if (unwrapped instanceof BitmapDrawable) {
            return new BitmapDrawableWrapper(bounds, (BitmapDrawable) unwrapped);
        } else if (unwrapped instanceof ColorDrawable) {
            // ColorDrawable.getColor exists only from API level 11 (Honeycomb), so older platforms
            // cannot report the color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return new ColorDrawableWrapper(bounds, ((ColorDrawable) unwrapped).getColor());
            } else {
                throw new UnsupportedPropertyException(errorMessage);
            }
        } else if (unwrapped instanceof StateListDrawable) {
            // The state-list wrapper starts with an empty list, which it fills itself.
            return new StateListDrawableWrapper(bounds, (StateListDrawable) unwrapped, new ArrayList<>());
        } else {
            throw new UnsupportedDrawableException(unwrapped);
        }
    }
}
