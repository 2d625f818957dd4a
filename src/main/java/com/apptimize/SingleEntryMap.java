package com.apptimize;

import java.util.HashMap;

/** A map of one attribute, as setAttribute hands it to setAttributes. */
class SingleEntryMap extends HashMap<String, Object> {
    SingleEntryMap(ExperimentManager owner, String key, Object value) {
        // HashMap allows a null key or value, so either is stored as given.
        put(key, value);
    }
}
