/*
 * Registers three TextView properties under standard-scope keys: text size as Float, typeface
 * style as Integer and text as CharSequence, each with a codec for its value type.
 */
package com.apptimize;

import android.widget.TextView;

class TextActions {
    static void register(ActionRegistry registry) {
        registry.register(PropertyKey.of("textSize", PropertyScope.STANDARD, ValueCodec.forType(Float.class),
                new TextSizeProperty(TextView.class, Float.class, "textSize")));
        registry.register(PropertyKey.of("typefaceStyle", PropertyScope.STANDARD, ValueCodec.forType(Integer.class),
                new TypefaceStyleAdapter()));
        // The text property is read and written through the getText and setText methods, found by
        // name.
        registry.register(PropertyKey.of("text", PropertyScope.STANDARD, ValueCodec.forType(CharSequence.class),
                ReflectiveProperty.create(TextView.class, CharSequence.class, "text", "getText", "setText")));
    }
}
