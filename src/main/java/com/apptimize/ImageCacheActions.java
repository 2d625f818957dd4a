/*
 * Registers the image property: a change sets an ImageView's drawable to one the image cache holds
 * for a URI, and reading gives back the URI of the drawable shown.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.net.URI;

class ImageCacheActions {
    /** "imageUri": an ImageView shows the image that ImageCache loaded from the URI. */
    static void register(ActionRegistry registry, final ImageCache imageCache) {
        registry.register(PropertyKey.of(ValidKeySet.IMAGE, PropertyScope.STANDARD, ValueCodec.forType(String.class),
                new ViewAccessor<String, ImageView>(ImageView.class) {
                    @Override
                    public void setValue(ImageView view, String uri) {
                        Drawable image = imageCache.newRequest().get(URI.create(uri));
                        // When the cache has nothing for the URI, the view keeps its current
                        // drawable.
                        if (image != null) view.setImageDrawable(image);
                    }

                    @Override
                    public String getValue(ImageView view) {
                        URI uri = imageCache.uris.get(view.getDrawable());
                        // A drawable the cache does not know reads as null.
                        return uri == null ? null : uri.toString();
                    }
                }));
    }
}
