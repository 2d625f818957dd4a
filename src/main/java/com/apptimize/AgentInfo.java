/*
 * Holds a random agent id made once per process and a device description read from Build fields.
 * It also offers static helpers for null-safe equality, counting non-null values and filtering
 * maps by value type.
 */
package com.apptimize;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** This agent's id and description, and small value helpers. */
class AgentInfo {
    /**
     * Made when the class loads, so every call in one process returns the same id, while a new
     * process gets a new one.
     */
    private static final String ID = UUID.randomUUID().toString();

    static String getId() {
        return ID;
    }

    static String describe() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "); " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    static boolean equal(String a, String b) {
        return Objects.equals(a, b);
    }

    static boolean isEqual(Object a, Object b) {
        return MapUtils.deepEquals(a, b);
    }

    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) if (value != null) count++;
        return count;
    }

    /** The entries whose values are of the given type; JSON numbers are converted to it. */
    static <T> Map<String, T> typedMap(Map<String, ?> map, Class<T> type) {
        Map<String, T> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Example: for type Long, an Integer 5 becomes 5L and is kept, and a Double 2.7
            // becomes 2L because longValue truncates. For type String, numbers stay as they are
            // and are dropped at the instance check below.
            if (value instanceof Number && !type.isInstance(value)) {
                Number number = (Number) value;
                if (type == Long.class) value = number.longValue();
                else if (type == Integer.class) value = number.intValue();
                else if (type == Double.class) value = number.doubleValue();
            }
            if (type.isInstance(value)) result.put(entry.getKey(), type.cast(value));
        }
        return result;
    }
}
