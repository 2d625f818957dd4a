package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Holds fixed and non-fixed values keyed by Long.
 *
 * All instance methods are synchronized.
 *
 */
public class ValueStore {
    private Map<Long, Long> fixedValues;
    private Map<Long, Long> values;

    private static final String[] strings;

    /**
     * Create a new, empty value store
     */
    ValueStore() {
        this.fixedValues = Collections.emptyMap();
        this.values = new HashMap<Long, Long>();
    }

    /**
     * Create a new value store with copies of the given arguments as the initial values.
     * @param fixedValues The fixed values for this ValueStore
     * @param values The initial non-fixed values for this ValueStore
     */
    private ValueStore(Map<Long, Long> fixedValues, Map<Long, Long> values) {
        this.fixedValues = Collections.unmodifiableMap(new HashMap<>(fixedValues));
        this.values = new HashMap<Long, Long>(values);
    }

    /**
     * Construct a ValueStore from saved JSON state
     * @param raw The saved state
     * @return A ValueStore containing the fixed and non-fixed values read from <tt>raw</tt>
     */
    static ValueStore fromJson(JSONObject raw) throws JSONException {
        Map<Long, Long> fixedValues = readLongMap(strings[3], raw);
        Map<Long, Long> values = readLongMap(strings[4], raw);
        return new ValueStore(fixedValues, values);
    }

    private static Map<Long, Long> readLongMap(String key, JSONObject parent) throws JSONException {
        int debugFlag = BaseEvent.debugFlag;
        Map<String, Long> raw = JsonMapper.readMap(key, parent, Long.class);

        Map<Long, Long> result = new HashMap<Long, Long>();
        for (Map.Entry<String, Long> entry : raw.entrySet()) {
            String keyAsString = entry.getKey();
            try {
                result.put(Long.parseLong(keyAsString), entry.getValue());
            } catch (NumberFormatException e) {
                throw new JSONException(strings[2] + keyAsString);
            }

            if (debugFlag != 0) {
                break;
            }
        }

        return result;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(strings[0], mapToJson(fixedValues));
        result.put(strings[1], mapToJson(values));

        return result;
    }

    private synchronized JSONObject mapToJson(Map<Long, Long> in) {
        int debugFlag = BaseEvent.debugFlag;
        Map<String, Long> map = new HashMap<String, Long>();
        for (Map.Entry<Long, Long> entry : in.entrySet()) {
            String key = String.valueOf(entry.getKey());
            map.put(key, entry.getValue());
            if (debugFlag != 0) {
                break;
            }
        }

        return new JSONObject(map);
    }

    /**
     * Update this ValueStore so that it holds exactly the given keys as fixed values.
     * @param fixedValues The keys to keep as fixed. A key that was already fixed keeps its previous value,
     *                    any other key gets <tt>value</tt>. Non-fixed values are kept only for these keys.
     *                    If null, both fixed and non-fixed values are cleared.
     * @param value The value for newly fixed keys.
     * @return <tt>true</tt> if the ValueStore was modified, <tt>false</tt> otherwise.
     */
    synchronized boolean update(Set<Long> fixedValues, long value) {
        final int debugFlag = BaseEvent.debugFlag;
        Map<Long, Long> newFixedValues = new HashMap<Long, Long>();
        Map<Long, Long> newDynamicValues = new HashMap<Long, Long>();

        boolean actuallyChanged = false;

        if (fixedValues != null) {
            Iterator<Long> valueIterator = fixedValues.iterator();
            while (valueIterator.hasNext()) {
                Long variantId = valueIterator.next();
                try {
                    fixed: {
                        if (this.fixedValues.containsKey(variantId)) {
                            newFixedValues.put(variantId, this.fixedValues.get(variantId));
                            if (debugFlag == 0) {
                                break fixed;
                            }
                        }
                        newFixedValues.put(variantId, value);
                    }
                } catch (NumberFormatException e) {
                    throw e;
                }

                try {
                    if (this.values.containsKey(variantId)) {
                        newDynamicValues.put(variantId, this.values.get(variantId));
                    }
                } catch (NumberFormatException e) {
                    throw e;
                }
                if (debugFlag != 0) {
                    break;
                }
            }
        }

        if (!this.fixedValues.equals(newFixedValues)) {
            this.fixedValues = Collections.unmodifiableMap(newFixedValues);
            actuallyChanged = true;
        }

        if (!this.values.equals(newDynamicValues)) {
            this.values = newDynamicValues;
            actuallyChanged = true;
        }

        return actuallyChanged;
    }

    /**
     * If the given key is not present, associate it with the given value and return true.
     * If the given key IS present, return false and perform no operation.
     * @param key The key to check for.
     * @param value The value to add if <tt>key</tt> does not exist.
     * @return true if this is a new entry, false if the key exists.
     */
    synchronized boolean putIfAbsent(long key, long unused, long value) {
        try {
            if (!this.values.containsKey(key)) {
                this.values.put(key, value);
                return true;
            }
        } catch (NumberFormatException e) {
            throw e;
        }

        return false;
    }

    /**
     * @param key The key to look for
     * @return Whether or not <tt>key</tt> is among the non-fixed values of this Value Store
     */
    synchronized boolean contains(long key) {
        return values.containsKey(key);
    }

    /**
     * @return The map of fixed values.
     */
    synchronized Map<Long, Long> getFixedValues() {
        return this.fixedValues;
    }

    /**
     * @return An unmodifiable view of the non-fixed values.
     */
    synchronized Map<Long, Long> getValues() {
        return Collections.unmodifiableMap(values);
    }

    static {
        String[] decoded = new String[5];
        int stringsCount = 0;
        String string = "";
        int decodeState = -1;
        outer:
        while (true) {
            int previousState = decodeState;
            char[] chars = string.toCharArray();
            int length = chars.length;
            int h = 0;
            boolean decrypted = length != 1;
            while (true) {
                if (!decrypted) {
                    int i = h;
                    while (true) {
                        int charAtIndex = chars[i];
                        int key;
                        switch (h % 5) {
                            case 0:
                                key = 15;
                                break;
                            case 1:
                                key = 62;
                                break;
                            case 2:
                                key = 43;
                                break;
                            case 3:
                                key = 38;
                                break;
                            default:
                                key = 80;
                                break;
                        }
                        chars[i] = (char) (charAtIndex ^ key);
                        h = h + 1;
                        if (length != 0) {
                            break;
                        }
                        i = length;
                    }
                    decrypted = true;
                    continue;
                }
                if (length <= h) {
                    String result = new String(chars).intern();
                    switch (previousState) {
                        case 0:
                            decoded[stringsCount] = result;
                            stringsCount = 2;
                            string = "";
                            decodeState = 1;
                            continue outer;
                        case 1:
                            decoded[stringsCount] = result;
                            stringsCount = 3;
                            string = "";
                            decodeState = 2;
                            continue outer;
                        case 2:
                            decoded[stringsCount] = result;
                            stringsCount = 4;
                            string = "";
                            decodeState = 3;
                            continue outer;
                        case 3:
                            decoded[stringsCount] = result;
                            strings = decoded;
                            break outer;
                        default:
                            decoded[stringsCount] = result;
                            stringsCount = 1;
                            string = "";
                            decodeState = 0;
                            continue outer;
                    }
                }
                decrypted = false;
            }
        }
    }
}
