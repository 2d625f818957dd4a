package com.apptimize;

import java.util.Map;

/** Accepts the entries that have a value. */
class DefaultEntryFilter implements EntryFilter {
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        // Entries with a null value are rejected; keys are not checked.
        return entry.getValue() != null;
    }
}
