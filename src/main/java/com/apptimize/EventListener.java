/*
 * Callbacks for test access and for named events with their style and parameters.
 */
package com.apptimize;

import java.util.Map;

interface EventListener {
    void onTestAccessed(long testId);

    void onEvent(String name, EventStyle style, Map<String, Object> parameters);
}
