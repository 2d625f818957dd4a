/*
 * Registers the standard "backgroundResource" property. Its setter looks up a resource id by full
 * name and applies it as the view's background. The getter returns null, so the current value is
 * never read back.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

class ResourceActions {
    /** "backgroundResource": a drawable or color resource named "package:type/name". */
    static void register(ActionRegistry registry, final Resources resources) {
        registry.register(PropertyKey.of("backgroundResource", PropertyScope.STANDARD, ValueCodec.forType(String.class),
                new ViewAccessor<String, View>(View.class) {
                    @Override
                    public void setValue(View view, String name) {
                        // With a null type and package, the name itself must carry both. An id of
                        // 0 means no such resource, and the view is then left unchanged.
                        int id = resources.getIdentifier(name, null, null);
                        if (id != 0) view.setBackgroundResource(id);
                    }

                    @Override
                    public String getValue(View view) {
                        return null;
                    }
                }));
    }
}
