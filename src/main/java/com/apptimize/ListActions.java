/*
 * Registers a "dividerHeight" int property read and written through ListView's getDividerHeight
 * and setDividerHeight.
 */
package com.apptimize;

import android.widget.ListView;

class ListActions {
    static void register(ActionRegistry registry) {
        registry.register(PropertyKey.of("dividerHeight", PropertyScope.STANDARD, ValueCodec.forType(int.class),
                ReflectiveProperty.create(ListView.class, int.class, "dividerHeight", "getDividerHeight", "setDividerHeight")));
    }
}
