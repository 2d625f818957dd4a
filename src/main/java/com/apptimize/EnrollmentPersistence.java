package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** Which variant of each test the user took part in, and since when; kept in the preferences. */
class EnrollmentPersistence {
    /**
     * Each key is this prefix plus the test id, and each value is "variant,millis". For example,
     * test 42 in variant 3 is stored under "enrolled.42" as "3,5000".
     */
    private static final String PREFIX = "enrolled.";
    private final SharedPreferences prefs;

    EnrollmentPersistence(Context context) {
        prefs = context.getSharedPreferences(ConfigStore.PREFS, Context.MODE_PRIVATE);
    }

    /** Forgets the tests the config in force no longer enrolls in (nothing while no config is in force). */
    synchronized void save(ExperimentSnapshot config) {
        if (config == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        // Only tests that have a stored date are checked. All removals go out in the single apply
        // below.
        for (Long id : getEnrollmentDates().keySet()) {
            if (!config.getIds().contains(id)) editor.remove(PREFIX + id);
        }
        editor.apply();
    }

    /** Records taking part; true when the user already took part in this variant (a resume). */
    synchronized boolean markEnrolled(long testId, int variantId) {
        String stored = prefs.getString(PREFIX + testId, null);
        // The comma stops variant 1 from matching a stored "12,...". A match leaves the first
        // enrollment time in place.
        if (stored != null && stored.startsWith(variantId + ",")) return true;
        // A different variant overwrites the entry, which restarts its time.
        prefs.edit().putString(PREFIX + testId, variantId + "," + System.currentTimeMillis()).apply();
        return false;
    }

    synchronized Map<Long, Long> getEnrollmentDates() {
        Map<Long, Long> dates = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(PREFIX)) {
                // Every key under the prefix must hold "variant,millis" text. Any other value
                // makes the cast or the number parsing throw here.
                String value = (String) entry.getValue();
                dates.put(Long.valueOf(entry.getKey().substring(PREFIX.length())),
                        Long.valueOf(value.substring(value.indexOf(',') + 1)));
            }
        }
        return dates;
    }

    /**
     * True for any variant. The stored time is not checked.
     */
    boolean getParticipation(long testId) {
        return prefs.contains(PREFIX + testId);
    }
}
