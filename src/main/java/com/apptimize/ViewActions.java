/*
 * Registers View's alpha (float) and enabled (boolean) properties. Each one is accessed
 * reflectively through its named getter and setter and converted with a codec of the boxed type.
 */
package com.apptimize;

import android.view.View;

class ViewActions {
    static void register(ActionRegistry registry) {
        registry.register(PropertyKey.of("alpha", PropertyScope.STANDARD, ValueCodec.forType(Float.class),
                ReflectiveProperty.create(View.class, float.class, "alpha", "getAlpha", "setAlpha")));
        registry.register(PropertyKey.of("enabled", PropertyScope.STANDARD, ValueCodec.forType(Boolean.class),
                ReflectiveProperty.create(View.class, boolean.class, "enabled", "isEnabled", "setEnabled")));
    }
}
