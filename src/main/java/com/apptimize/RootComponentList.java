package com.apptimize;

import java.util.ArrayList;

/** The path list of a tracked screen part, starting with its key. */
class RootComponentList extends ArrayList<AttributeMap> {
    RootComponentList(ScreenTracker tracker, AttributeMap key) {
        // The key is always the first element; later path entries follow it.
        add(key);
    }
}
