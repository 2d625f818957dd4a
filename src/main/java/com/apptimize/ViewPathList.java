package com.apptimize;

import java.util.ArrayList;

/** The path list of a tracked screen part, starting with its key. */
class ViewPathList extends ArrayList<AttributeMap> {
    /**
     * The key is always entry 0; any later entries follow it.
     */
    ViewPathList(ScreenTracker tracker, AttributeMap key) {
        add(key);
    }
}
