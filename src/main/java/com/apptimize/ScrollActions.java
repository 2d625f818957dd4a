/*
 * Registers the standard int property "scrollY", read and written on any View through the named
 * getScrollY and setScrollY methods.
 */
package com.apptimize;

import android.view.View;

class ScrollActions {
    static void register(ActionRegistry registry) {
        registry.register(PropertyKey.of("scrollY", PropertyScope.STANDARD, ValueCodec.forType(int.class),
                ReflectiveProperty.create(View.class, int.class, "scrollY", "getScrollY", "setScrollY")));
    }
}
