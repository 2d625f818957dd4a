/*
 * Registers one standard int property named visibility, built by ReflectiveProperty from View's
 * getVisibility and setVisibility.
 */
package com.apptimize;

import android.view.View;

class VisibilityActions {
    static void register(ActionRegistry registry) {
        registry.register(PropertyKey.of("visibility", PropertyScope.STANDARD, ValueCodec.forType(int.class),
                ReflectiveProperty.create(View.class, int.class, "visibility", "getVisibility", "setVisibility")));
    }
}
