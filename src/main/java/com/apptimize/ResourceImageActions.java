/*
 * Registers the property under the BACKGROUND_IMAGE key. Setting it fetches the drawable for the
 * URI string through a new ImageCache request and applies a copy of it as the view's background.
 * Reading it always yields null.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.net.URI;

class ResourceImageActions {
    /** "backgroundImage": a view's background becomes a copy of the image that ImageCache loaded from the URI. */
    static void register(ActionRegistry registry, final Resources resources, final ImageCache imageCache) {
        registry.register(PropertyKey.of(ValidKeySet.BACKGROUND_IMAGE, PropertyScope.STANDARD, ValueCodec.forType(String.class),
                new ViewAccessor<String, View>(View.class) {
                    @Override
                    public void setValue(View view, String uri) {
                        // URI.create throws IllegalArgumentException on a malformed string. A null
                        // drawable leaves the background as it was.
                        Drawable image = imageCache.newRequest().get(URI.create(uri));
                        // newDrawable gives this view its own Drawable object built from the
                        // cached drawable's constant state.
                        if (image != null) view.setBackground(image.getConstantState().newDrawable(resources));
                    }

                    @Override
                    public String getValue(View view) {
                        return null;
                    }
                }));
    }
}
