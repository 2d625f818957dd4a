/*
 * Builds an ExperimentSnapshot from JSON cached in the SDK property store. loadConfig is the entry
 * point: readCachedJson reads one property and parses it, then buildConfig parses a server-config
 * section and collects a name set, a control-variable map, and per-entry variables, selections and
 * experiment IDs. Any missing cache, unparsable text or exception while building ends in a logged
 * null instead of a thrown error. Every JSON key and log message is taken from the strings table,
 * which the static initializer fills before any method can run.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    private static final String tag = RemoteConfig.class.getSimpleName();

    /**
     * Callers must handle null, which is returned in three cases: nothing cached, the build
     * throwing (caught here as any Exception), or buildConfig itself returning null when the
     * definition is not a FeatureConfig.
     */
    public static ExperimentSnapshot loadConfig(SdkContext context, ClientContext clientContext) {
        JSONObject json = readCachedJson(context);

        if (json == null) {
            Logger.debug(tag, strings[11]);
            return null;
        }

        Logger.debug(tag, strings[10]);
        try {
            return buildConfig(json, clientContext);
        } catch (Exception e) {
            Logger.error(tag, strings[12]);
            return null;
        }
    }

    static JSONObject readCachedJson(SdkContext context) {
        // The store is closed in the finally block, so it is released even when get or commit
        // throws; such an exception propagates, because only JSON parsing errors are caught below.
        PropertyStore properties = context.openProperties();

        String json = null;
        try {
            json = properties.get(strings[1]);
            properties.commit();
        } finally {
            properties.close();
        }

        // An absent property is not logged here; loadConfig logs that case itself.
        if (json == null) {
            return null;
        }

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Malformed cached text is logged and reported as null, the same result as an empty
            // cache.
            Logger.error(tag, strings[0]);
            return null;
        }
    }

    /**
     * Extracts a nested object from the parsed server data and logs when it is present.
     * @param rawResults Parsed data from the server
     * @return The nested object, or null if rawResults is null or has no such object.
     */
    public static JSONObject extractNested(JSONObject rawResults) {
        JSONObject extraction = null;

            if (rawResults != null) {
                // optJSONObject yields null both when the key is absent and when its value is not
                // a JSON object, so both cases return null without logging.
                extraction = rawResults.optJSONObject(strings[6]);

                if (extraction != null) {
                    Logger.debug(tag, strings[5]);
                }
            }
        return extraction;
    }

    private static ExperimentSnapshot buildConfig(final JSONObject rawResults, final ClientContext clientContext) throws JSONException {
        // getJSONObject throws JSONException if this section is missing or not an object;
        // loadConfig catches it and returns null.
        final ServerConfig config =
                ServerConfig.parse(rawResults.getJSONObject(strings[4]), clientContext);

        // This check comes before any collection is built, so a non-feature definition costs no
        // further parsing.
        if (!(config.getDefinition() instanceof FeatureConfig)) {
            return null;
        }

        final Map<String, Variable> variables = new HashMap<String, Variable>();
        final Map<String, Object> codeBlocks = new HashMap<String, Object>();
        final Map<String, Long> experimentSelections = new HashMap<String, Long>();
        // A set, so entries that share an experiment ID contribute it once.
        final Set<Long> experimentIds = new HashSet<Long>();

        // The name set is read first because buildNameMap needs it to build the control variables.
        final Set<String> experimentNameSet = RemoteConfig.readKeySet(rawResults, config);
        final List issues = new ArrayList();
        final Map<String, Variable> controlVariables =
                ItemFactory.buildNameMap(config, experimentNameSet);

        // Fills variables, experimentSelections and experimentIds in place; an exception here
        // abandons all three along with the snapshot.
        loadTrackedEntries(rawResults, variables, experimentSelections, experimentIds);

        return new ExperimentSnapshot(config, variables, controlVariables, experimentSelections, experimentIds, experimentNameSet, issues);
    }

    /**
     * Updates the given maps and set with every entry of the nested object, if there is one.
     *
     * @param rawResults The remote results to parse
     * @param variables Gets updated with the variables of each entry.
     * @param selections Gets updated with the selections of each entry.
     * @param experimentIds Gets the ID of each entry.
     * @throws JSONException If an entry's name does not match its key, or an entry cannot be parsed
     */
    private static void loadTrackedEntries(final JSONObject rawResults, final Map<String, Variable> variables, final Map<String, Long> selections, final Set<Long> experimentIds) throws JSONException {
        boolean debugFlag = Variant.debugMode;
        // When the nested object is missing, all three collections are left unchanged and no error
        // is raised.
        JSONObject nameToExperimentData = rawResults.optJSONObject(strings[2]);
        if (nameToExperimentData != null) {
            Iterator<String> keys = nameToExperimentData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getJSONObject throws if an entry's value is not an object, which stops the whole
                // load.
                JSONObject entry = nameToExperimentData.getJSONObject(key);
                ItemData item = ItemData.fromJson(entry);

                // Each entry must be stored under its own name; for example, an entry keyed "a"
                // whose parsed name is "b" throws, and entries added earlier in the loop are
                // discarded with the failed build.
                if (!key.equals(item.name)) {
                    throw new JSONException(strings[3]);
                }

                experimentIds.add(item.experiment.getId());

                ItemFactory.addItem(item, variables, selections);
                if (debugFlag) {
                    return;
                }
            }
        }
    }

    /**
     * Takes names from a JSON array when the raw data has the checked key, and otherwise from the
     * experiment names of the FeatureConfig. A HashSet removes duplicate names.
     */
    private static Set<String> readKeySet(JSONObject raw, ServerConfig config) throws JSONException {
        boolean debugFlag = Variant.debugMode;
        Set<String> keys = new HashSet<String>();
        if (raw.has(strings[9])) {
            // getJSONArray throws JSONException if this key is absent or is not an array.
            JSONArray names = raw.getJSONArray(strings[7]);
            for (int i = 0; i < names.length(); ++i) {
                String s = names.getString(i);

                // A null or empty name throws ConfigException; loadConfig catches any Exception,
                // so this also ends in a null snapshot.
                if ((s == null) || "".equals(s)) {
                    throw new ConfigException(strings[8]);
                }

                keys.add(s);
                if (debugFlag) {
                    break;
                }
            }
        } else {
            // buildConfig calls this only after checking that the definition is a FeatureConfig,
            // so from there this branch always reaches the experiment list.
            Config2 configDefinitions = config.getDefinition();
            if (configDefinitions instanceof FeatureConfig) {
                List<Experiment2> list = ((FeatureConfig) configDefinitions).getExperiments();

                for (Experiment2 experiment2 : list) {
                    String fullName = experiment2.getName();
                    keys.add(fullName);

                    if (debugFlag) {
                        break;
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Thirteen entries, indexed 0 to 12, that serve as JSON keys and log messages throughout the
     * class; assigned once in the static initializer.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[13];
        int index = 0;
        String encoded = "";
        // The starting state of -1 falls to the default case, which fills index 0.
        int xorByte = -1;
        l1:
        while (true) {
            int numericKey = xorByte;
            char[] digitChars = encoded.toCharArray();
            int charCount = digitChars.length;
            char[] cipher = digitChars;
            int keyPos = 0;
            // The inner loop alternates between two steps: while the flag is false it converts the
            // character at keyPos and sets the flag, and while it is true it either finishes or
            // clears the flag to convert the next character.
            boolean charactersDecrypted = charCount != 1;
            while (true) {
                if (!charactersDecrypted) {
                    int slot = keyPos;
                    while (true) {
                        char decryptedChar = cipher[slot];
                        int xorKey;
                        // The key cycles with the position modulo 5; for example, position 7 gives
                        // 7 % 5 = 2, so key 3, and position 5 wraps back to 63.
                        switch (keyPos % 5) {
                            case 0:
                                xorKey = 63;
                                break;
                            case 1:
                                xorKey = 80;
                                break;
                            case 2:
                                xorKey = 3;
                                break;
                            case 3:
                                xorKey = 62;
                                break;
                            default:
                                xorKey = 112;
                                break;
                        }
                        // XOR with the same key maps each character back and forth, so the result
                        // depends only on the text and the positions.
                        cipher[slot] = (char) (decryptedChar ^ xorKey);
                        keyPos++;
                        // When the text is non-empty this exits after one character, so each pass
                        // of the outer while converts exactly one position.
                        if (charCount != 0) {
                            break;
                        }
                        slot = charCount;
                    }
                    charactersDecrypted = true;
                    continue;
                }
                if (charCount <= keyPos) {
                    // Interning makes each entry the shared canonical instance of its text.
                    String result = new String(cipher).intern();
                    // Each state stores the result at the current index, then moves to the next
                    // state with index equal to that state plus one. Default (-1) fills index 0,
                    // state 0 fills index 1, and so on up to state 11, which fills index 12.
                    switch (numericKey) {
                        case 0:
                            decoded[index] = result;
                            index = 2;
                            encoded = "";
                            xorByte = 1;
                            continue l1;
                        case 1:
                            decoded[index] = result;
                            index = 3;
                            encoded = "";
                            xorByte = 2;
                            continue l1;
                        case 2:
                            decoded[index] = result;
                            index = 4;
                            encoded = "";
                            xorByte = 3;
                            continue l1;
                        case 3:
                            decoded[index] = result;
                            index = 5;
                            encoded = "";
                            xorByte = 4;
                            continue l1;
                        case 4:
                            decoded[index] = result;
                            index = 6;
                            encoded = "";
                            xorByte = 5;
                            continue l1;
                        case 5:
                            decoded[index] = result;
                            index = 7;
                            encoded = "";
                            xorByte = 6;
                            continue l1;
                        case 6:
                            decoded[index] = result;
                            index = 8;
                            encoded = "";
                            xorByte = 7;
                            continue l1;
                        case 7:
                            decoded[index] = result;
                            index = 9;
                            encoded = "";
                            xorByte = 8;
                            continue l1;
                        case 8:
                            decoded[index] = result;
                            index = 10;
                            encoded = "";
                            xorByte = 9;
                            continue l1;
                        case 9:
                            decoded[index] = result;
                            index = 11;
                            encoded = "";
                            xorByte = 10;
                            continue l1;
                        case 10:
                            decoded[index] = result;
                            index = 12;
                            encoded = "";
                            xorByte = 11;
                            continue l1;
                        case 11:
                            decoded[index] = result;
                            // The final field is assigned only here, after all 13 entries are
                            // stored, and then the loop ends.
                            strings = decoded;
                            break l1;
                        default:
                            decoded[index] = result;
                            index = 1;
                            encoded = "";
                            xorByte = 0;
                            continue l1;
                    }
                }
                charactersDecrypted = false;
            }
        }
    }
}
