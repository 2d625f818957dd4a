/*
 * Holds one parsed configuration: bundles keyed by numeric id, an ordered list of bundles, and a
 * revision number. fromJson reads the keyed bundles, then the list, then the revision, and last
 * merges a second keyed section into the same map through ItemFactory.addToMap before building the
 * snapshot. The constructors copy the map and list they are given and wrap the copies as
 * unmodifiable, so the getters hand out read-only views. toJson writes the map, list and revision
 * back out, using JSON keys taken from a string table built when the class loads.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSnapshot {
    private static final String logTag = ConfigSnapshot.class.getSimpleName();

    private final Map<Long, ConfigBundle> itemsById;
    private final List<ConfigBundle> itemList;
    private final long revision;

    /**
     * Empty map and list, with revision 1.
     */
    ConfigSnapshot() {
        this.itemsById = Collections.unmodifiableMap(new HashMap<Long, ConfigBundle>());
        this.itemList = Collections.unmodifiableList(new ArrayList<ConfigBundle>());
        this.revision = 1;
    }

    ConfigSnapshot(Map<Long, ConfigBundle> items, List<ConfigBundle> list, long revision) {
        // Copying means later changes to the caller's map or list do not reach this snapshot.
        this.itemsById = Collections.unmodifiableMap(new HashMap<>(items));
        this.itemList = Collections.unmodifiableList(new ArrayList<>(list));
        this.revision = revision;
    }

    public static ConfigSnapshot fromJson(JSONObject config, ClientContext clientContext) throws JSONException {
        Map<Long, ConfigBundle> items = parseItems(config, clientContext);
        List<ConfigBundle> list = parseList(config, clientContext);
        // getLong throws JSONException when the key is absent, so a revision is required.
        long revision = config.getLong(lookupKeys[11]);

        // Runs after parseItems so merged entries land in the same map; a failure here fails the
        // whole parse.
        mergeInto(config, items);

        return new ConfigSnapshot(items, list, revision);
    }

    /**
     * Returns an empty map when the section is absent; otherwise any non-numeric key, or a key
     * that differs from the id inside its bundle, throws and fails the parse.
     */
    private static Map<Long, ConfigBundle> parseItems(JSONObject config, ClientContext clientContext) throws JSONException {
        Map<Long, ConfigBundle> topLevelMap = new HashMap<>();
        if (!config.has(lookupKeys[4])) {
            return topLevelMap;
        }

        JSONObject items = config.getJSONObject(lookupKeys[3]);

        for (Iterator<?> i = items.keys(); i.hasNext(); ) {
            String idAsString = (String) i.next();
            Long id;
            try {
                id = Long.parseLong(idAsString);
            } catch (NumberFormatException e) {
                // Rethrown as JSONException so callers deal with one exception type; the message
                // ends with the rejected key.
                throw new JSONException(lookupKeys[5] + idAsString);
            }

            ConfigBundle item = ConfigBundle.fromJson(items.getJSONObject(idAsString), clientContext);

            if (!id.equals(item.config.getId())) {
                throw new JSONException(lookupKeys[2]);
            }

            topLevelMap.put(Long.parseLong(idAsString), item);
        }

        return topLevelMap;
    }

    private static List<ConfigBundle> parseList(JSONObject config, ClientContext clientContext) throws JSONException {
        List<ConfigBundle> list = new ArrayList<>();
        // getJSONArray throws when the key is missing, so unlike the keyed section this list is
        // required.
        JSONArray items = config.getJSONArray(lookupKeys[7]);
        for (int index = 0; index < items.length(); ++index) {
            ConfigBundle item = null;
            try {
                item = ConfigBundle.fromJson(items.getJSONObject(index), clientContext);
            } catch (JSONException e) {
                Logger.warn(logTag, lookupKeys[6]);
            }

            // If we can't parse the item directly, take a detour through ItemData.
            if (item == null) {
                ItemData data = ItemData.fromJson(items.getJSONObject(index));
                item = ItemFactory.createBundle(data);
            }

            // A null from the fallback is dropped, so the list never holds null.
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    private static void mergeInto(JSONObject config, Map<Long, ConfigBundle> items) throws JSONException {
        // optJSONObject returns null when the key is absent or not an object, which makes this
        // section optional.
        JSONObject legacyItems = config.optJSONObject(lookupKeys[1]);
        if (legacyItems == null) {
            return;
        }
        for (Iterator<?> i = legacyItems.keys(); i.hasNext(); ) {
            String idAsString = (String) i.next();
            ItemData item = ItemData.fromJson(legacyItems.getJSONObject(idAsString));
            // Each key must equal the id of the entry parsed under it, or the whole parse fails.
            if (!idAsString.equals(item.id)) {
                throw new JSONException(lookupKeys[0]);
            }
            ItemFactory.addToMap(item, items);
        }
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(lookupKeys[10], itemsToJson());
        result.put(lookupKeys[9], listToJson());
        result.put(lookupKeys[8], revision);
        return result;
    }

    private synchronized JSONObject itemsToJson() throws JSONException {
        JSONObject result = new JSONObject();
        for (Map.Entry<Long, ConfigBundle> entry : itemsById.entrySet()) {
            // Ids are written as decimal strings, which parseItems reads back with Long.parseLong.
            result.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        return result;
    }

    private synchronized JSONArray listToJson() throws JSONException {
        JSONArray result = new JSONArray();
        for (ConfigBundle item : itemList) {
            result.put(item.toJson());
        }
        return result;
    }

    /**
     * Read-only view; callers cannot add or remove entries.
     */
    public Map<Long, ConfigBundle> getItems() {
        return itemsById;
    }

    public List<ConfigBundle> getList() {
        return itemList;
    }

    public long getRevision() {
        return revision;
    }

    private static final String[] lookupKeys;

    // Decodes the XOR-encoded lookup keys.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each character is XORed with a key chosen by its position modulo 5, so the key
            // pattern repeats every five characters.
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = 4;
                        break;
                    default:
                        key = 12;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning lets equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }

        lookupKeys = decoded;
    }
}
