/*
 * Registers left, top and right padding as numeric view properties, each handled by its own
 * padding property class and encoded with the Number codec.
 */
package com.apptimize;

import android.view.View;

class LayoutActions {
    static void register(ActionRegistry registry) {
        registry.register(PropertyKey.of("paddingLeft", PropertyScope.STANDARD, ValueCodec.forType(Number.class),
                new PaddingLeftProperty(View.class, Number.class, "paddingLeft")));
        registry.register(PropertyKey.of("paddingTop", PropertyScope.STANDARD, ValueCodec.forType(Number.class),
                new PaddingTopProperty(View.class, Number.class, "paddingTop")));
        registry.register(PropertyKey.of("paddingRight", PropertyScope.STANDARD, ValueCodec.forType(Number.class),
                new PaddingRightProperty(View.class, Number.class, "paddingRight")));
    }
}
