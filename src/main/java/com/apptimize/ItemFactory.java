/*
 * Turns raw server entries into the maps the config uses: bundles keyed by test id, variables
 * keyed by name with each entry's test id under the entry's name, and, from a feature config, one
 * control-value variable for each experiment name asked for.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

class ItemFactory {
    static ConfigBundle createBundle(ItemData data) {
        return new ConfigBundle(data.experiment);
    }

    static void addToMap(ItemData data, Map<Long, ConfigBundle> map) {
        // A later entry with the same test id replaces the earlier bundle.
        map.put(data.experiment.getId(), createBundle(data));
    }

    /** Adds the entry's variables by key and its test id under its name. */
    static void addItem(ItemData data, Map<String, Variable> variables, Map<String, Long> selections) throws JSONException {
        // A repeated name or variable key keeps the last entry's value; an entry without variables
        // still records its selection.
        selections.put(data.name, data.experiment.getId());
        if (data.variables != null) {
            for (Iterator<String> keys = data.variables.keys(); keys.hasNext(); ) {
                String key = keys.next();
                variables.put(key, Variable.fromJson(data.variables.getJSONObject(key)));
            }
        }
    }

    /** The control value of each named feature-config experiment, by experiment name. */
    static Map<String, Variable> buildNameMap(ServerConfig config, Set<String> names) {
        Map<String, Variable> map = new HashMap<String, Variable>();
        // A definition that is not a FeatureConfig gives an empty map.
        if (config.getDefinition() instanceof FeatureConfig) {
            List<Experiment2> experiments = ((FeatureConfig) config.getDefinition()).getExperiments();
            for (Experiment2 experiment : experiments) {
                Variant control = experiment.getControl();
                // Experiments that were not asked for, or that lack a control variant, are left
                // out.
                if (names.contains(experiment.getName()) && control != null) {
                    map.put(experiment.getName(), new Variable(experiment.getName(), control.type, false,
                            JsonMapParser.toMap(control.values)));
                }
            }
        }
        return map;
    }
}
