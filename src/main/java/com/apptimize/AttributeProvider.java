package com.apptimize;

import java.util.Map;

/** Supplies the app's own attributes each time enrollment is refreshed. */
public interface AttributeProvider {
    /**
     * Can be called on every refresh, so return current values each time.
     */
    Map<String, Object> provideAttributes();
}
