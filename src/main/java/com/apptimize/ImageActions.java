/*
 * Registers an "imageAlpha" int property that reads and writes an ImageView through getImageAlpha
 * and setImageAlpha.
 */
package com.apptimize;

import android.widget.ImageView;

class ImageActions {
    static void register(ActionRegistry registry) {
        registry.register(PropertyKey.of("imageAlpha", PropertyScope.STANDARD, ValueCodec.forType(int.class),
                ReflectiveProperty.create(ImageView.class, int.class, "imageAlpha", "getImageAlpha", "setImageAlpha")));
    }
}
