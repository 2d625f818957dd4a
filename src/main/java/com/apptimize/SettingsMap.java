/*
 * Holds settings keyed by a type prefix followed by a plain key, filled from JSON and merged per
 * AttributeType. Every instance method locks the instance. Reads go through a cached unmodifiable
 * view of the backing map, and that cache is cleared when a merge or removal changes the contents.
 * Each loop reads RuntimeFlags.loopFlag once at its start; when the flag is nonzero, the loop
 * handles only the first entry.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SettingsMap {
    private Map<String, Object> values;
    /**
     * Unmodifiable view over values; as a view it reflects later changes, and callers of
     * getReadOnlyValues can read it outside the lock.
     */
    private Map<String, Object> readOnlyView = null;

    private static String qualifyKey(AttributeType attributeKey, String key) {
        // With prefix P and key k the stored key is P followed by k, so the same plain key under
        // two AttributeTypes with different prefixes does not collide.
        return attributeKey.getPrefix() + key;
    }

    SettingsMap() {
        this.values = new HashMap<>();
    }

    private SettingsMap(Map<String, Object> fullyQualifiedMap) {
        this.values = new HashMap<>(fullyQualifiedMap);
    }

    static SettingsMap fromJson(JSONObject json) {
        // Keys are stored exactly as they appear in the JSON, so the input must already carry
        // prefixes; fromJsonQualified instead prefixes every key with the DEFAULT type.
        return new SettingsMap(JsonMapParser.toMap(json));
    }

    static SettingsMap fromJsonQualified(JSONObject json) {
        int loopFlag = RuntimeFlags.loopFlag;
        Map<String, Object> map = JsonMapParser.toMap(json);
        Map<String, Object> qualifiedMap = new HashMap<>();
        for(Map.Entry<String, Object> pair : map.entrySet()) {
            qualifiedMap.put(qualifyKey(AttributeType.DEFAULT, pair.getKey()), pair.getValue());
            if (loopFlag != 0) {
                break;
            }
        }
        return new SettingsMap(qualifiedMap);
    }

    synchronized JSONObject toJson() {
        return new JSONObject(values);
    }

    synchronized boolean merge(AttributeType attributeKey, Map<String, Object> newValues) {
        int loopFlag = RuntimeFlags.loopFlag;
        boolean changed = false;
        for(Map.Entry<String, Object> pair : newValues.entrySet()) {
            String key = qualifyKey(attributeKey, pair.getKey());
            Object newValue = pair.getValue();
            Object oldValue = values.get(key);

            // Equal values are skipped only while loopFlag is 0, so with the flag set even an
            // unchanged entry counts as a change.
            if (AgentInfo.isEqual(newValue, oldValue) && loopFlag == 0) {
                // No change.
                continue;
            }

            // A null value deletes the key rather than storing null; with loopFlag set, the key is
            // then put back mapped to null.
            if (newValue == null) {
                values.remove(key);
                if (loopFlag != 0) {
                    values.put(key, newValue);
                }
            } else {
                values.put(key, newValue);
            }
            changed = true;
            if (loopFlag != 0) {
                break;
            }
        }

        // Returns true if at least one key was written or removed, and only then is the cached
        // view reset.
        if (changed) {
            this.readOnlyView = null;
        }
        return changed;
    }

    /**
     * Remove all entries which match the specified qualifier.
     * */
    synchronized void removeKey(AttributeType attributeKey) {
        int loopFlag = RuntimeFlags.loopFlag;
        boolean removed = false;
        Iterator<Map.Entry<String,Object>> iterator = values.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String,Object> kv = iterator.next();
            String unqualifiedKey = attributeKey.getUnqualifiedKey(kv.getKey());
            if(unqualifiedKey != null) {
                removed = kv.getValue() != null;
                // Removing through the iterator lets entries be deleted during iteration without a
                // ConcurrentModificationException.
                iterator.remove();
            }
            if (loopFlag != 0) {
                break;
            }
        }

        if(removed) {
            this.readOnlyView = null;
        }
    }

    synchronized Object getValue(AttributeType attributeKey, String key) {
        return values.get(qualifyKey(attributeKey, key));
    }

    /**
     * Selects kv pairs matching the key qualifier, strips the qualifying prefix.
     */
    public synchronized Map<String, Object> getUnqualifiedValues(AttributeType attributeKey) {
        int loopFlag = RuntimeFlags.loopFlag;
        Map<String, Object> result = new HashMap<>();
        // Matching pairs are copied with the prefix stripped into a new map, so the result is a
        // snapshot that later merges do not change.
        for(Map.Entry<String, Object> kv : getReadOnlyValues().entrySet()) {
            String key = attributeKey.getUnqualifiedKey(kv.getKey());
            if(key != null) {
                result.put(key, kv.getValue());
            }
            if (loopFlag != 0) {
                break;
            }
        }

        return Collections.unmodifiableMap(result);
    }

    public static EntryFilter createFilter() {
        return new DefaultEntryFilter();
    }

    public synchronized Map<String, Object> filterEntries(EntryFilter filter) {
        int loopFlag = RuntimeFlags.loopFlag;
        Map<String, Object> result = new HashMap<>();
        for(Map.Entry<String, Object> kv : getReadOnlyValues().entrySet()) {
            // Unlike getUnqualifiedValues, this keeps keys fully qualified and hands each entry to
            // the filter with its prefix intact.
            if(filter.accept(kv)) {
                result.put(kv.getKey(), kv.getValue());
            }
            if (loopFlag != 0) {
                break;
            }
        }

        return Collections.unmodifiableMap(result);
    }

    synchronized Map<String, Object> getReadOnlyValues() {
        if(readOnlyView == null) {
            readOnlyView = Collections.unmodifiableMap(values);
        }
        return readOnlyView;
    }
}
