package com.apptimize;

import java.util.ArrayList;

/** The path list of a tracked screen part, starting with its key. */
class ActivityPathList extends ArrayList<AttributeMap> {
    /**
     * The list starts with exactly one element, the key.
     */
    ActivityPathList(ScreenTracker tracker, AttributeMap key) {
        add(key);
    }
}
