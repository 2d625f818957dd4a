package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentSnapshot {
    public static final String TAG = ExperimentSnapshot.class.getSimpleName();
    private final ConfigEnvelope config;
    private final Map<String, Variable> variants;
    private final Map<String, Variable> variantsByKey;
    private final Set<Long> ids;
    private final Set<String> names;
    private final Map<String, Long> timestamps;
    private final List<Experiment> entries;
    private static final String[] STRINGS;

    // strings are kept obfuscated and decoded when the class is loaded
    static {
        String[] encoded = { "", "" };
        int[] key = { 93, 121, 77, 32, 80 };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    public ExperimentSnapshot(ConfigEnvelope config, Map<String, Variable> variants, Map<String, Variable> variantsByKey,
                              Map<String, Long> timestamps, Set<Long> ids, Set<String> names,
                              List<Experiment> entries) {
        this.config = config;
        this.variants = Collections.unmodifiableMap(new HashMap<String, Variable>(variants));
        this.variantsByKey = Collections.unmodifiableMap(new HashMap<String, Variable>(variantsByKey));
        this.timestamps = Collections.unmodifiableMap(new HashMap<String, Long>(timestamps));
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(ids));
        this.names = Collections.unmodifiableSet(new HashSet<String>(names));
        this.entries = Collections.unmodifiableList(new ArrayList<Experiment>(entries));
        Tracer.trace(STRINGS[1], this.entries);
        if (config == null ||
                variants == null ||
                variantsByKey == null ||
                timestamps == null ||
                ids == null ||
                names == null) {
            throw new NullPointerException();
        }
    }

    /**
     * List of {@code SnapshotEntry} from which this snapshot was created
     *
     * @return unmodifiable list of {@code SnapshotEntry}
     */
    public List<Experiment> getEntries() {
        Tracer.trace(STRINGS[0]);
        return entries;
    }

    /**
     * Use {@link com.apptimize.ExperimentSnapshot#getPayload()} to get experiments payload
     *
     * @return experiment config
     */
    public ConfigEnvelope getConfig() {
        return config;
    }

    /**
     * @return map of effective variants
     */
    public Map<String, Variable> getVariants() {
        return variants;
    }

    /**
     * @return map of effective variants by key
     */
    public Map<String, Variable> getVariantsByKey() {
        return variantsByKey;
    }

    /**
     * @return set of active experiment names
     */
    public Set<String> getNames() {
        return names;
    }

    public Map<String, Long> getTimestamps() {
        return timestamps;
    }

    public Set<Long> getIds() {
        return ids;
    }

    // As ExperimentManager reads the snapshot: variable key -> test id, enrolled / not enrolled variables,
    // the run of this config, and the experiments it applied.
    public Map<String, Long> getTestIdsByVariable() {
        return timestamps;
    }

    public Map<String, Variable> getActiveVariables() {
        return variants;
    }

    public Map<String, Variable> getInactiveVariables() {
        return variantsByKey;
    }

    public RunState getStoredRun() {
        return getPayload() == null ? null : new RunState(getPayload(), new HashSet<Long>(), null);
    }

    public List<Experiment> listEvents() {
        return entries;
    }

    /**
     * Compare two snapshots and report to the listener how the experiments
     * changed between them.
     */
    public static void notifyChanges(ExperimentSnapshot current,
                                     ExperimentSnapshot updated,
                                     final UnenrollmentListener listener) {
        if (listener == null) {
            return;
        }

        Set<Long> oIds = new HashSet<Long>();
        if (current != null) {
            oIds.addAll(current.getIds());
        }
        Set<Long> nIds = new HashSet<Long>();

        Set<Long> serverStartTimes = new HashSet<Long>();
        Set<Long> userStartTimes = new HashSet<Long>();
        Set<Long> splitStartTimes = new HashSet<Long>();

        if (updated != null) {
            nIds.addAll(updated.getIds());

            // get set of server experiments with start times
            {
                ExperimentConfig payload = updated.getPayload();
                if (payload != null) {
                    for (ExperimentTest test : payload.collectTests()) {
                        serverStartTimes.add(test.getStartTime());
                    }
                }
            }
        }

        List<ExperimentTest> oExperiments = current != null ? current.getExperimentsById(oIds) : new ArrayList<ExperimentTest>();
        Set<String> activeKeys = updated != null ? updated.getActiveKeys() : new HashSet<String>();
        List<ExperimentTest> nExperiments = updated != null ? updated.getExperimentsById(nIds) : new ArrayList<ExperimentTest>();

        // first loop: check for user experiments
        {
            Set<Long> rIds = new HashSet<Long>(oIds);
            rIds.removeAll(nIds);
            for (ExperimentTest test : nExperiments) {
                userStartTimes.add(test.getStartTime());
            }
        }
        Set<Long> unenrolledUserStartTimes = new HashSet<Long>();

        // second loop: check for unenrolled users
        for (ExperimentTest test : oExperiments) {
            splitStartTimes.add(test.getStartTime());
            // still enrolled in the same variant: nothing to report
            if (nIds.contains(test.getId())) {
                continue;
            }

            // check for winner
            if (activeKeys.contains(test.getName())) {
                listener.onUnenrolledWithReason(
                    test, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
            }
            // check if experiment was stopped
            else if (!serverStartTimes.contains(test.getStartTime())) {
                listener.onUnenrolledWithReason(
                    test, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
            }
            // check if variant was changed
            else if (userStartTimes.contains(test.getStartTime())) {
                listener.onUnenrolledWithReason(
                    test, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                unenrolledUserStartTimes.add(test.getStartTime());
            }
            // if no reason is found, calling OTHER as a reason
            else {
                listener.onUnenrolledWithReason(test, Apptimize.UnenrollmentReason.OTHER);
            }
        }

        // third loop: report experiments that are new or whose variant changed
        Set<Long> allAssociatedStartTimes = new HashSet<Long>();
        for (ExperimentTest test : oExperiments) {
            allAssociatedStartTimes.add(test.getStartTime());
        }
        for (ExperimentTest test : nExperiments) {
            if (!allAssociatedStartTimes.contains(test.getStartTime()) ||  unenrolledUserStartTimes.contains(test.getStartTime())) {
                listener.onEnrolled(test);
            }
        }
    }

    /**
     * Get experiment config decoded
     *
     * @return experiment config or {@code null} if there is no experiment config or it is not {@code ExperimentConfig}
     */
    public ExperimentConfig getPayload() {
        ConfigEnvelope config = getConfig();
        if (config == null) return null;
        Config2 payload = config.getPayload();
        if (!(payload instanceof ExperimentConfig)) return null;
        return (ExperimentConfig) payload;
    }

    public List<ExperimentTest> getExperimentsById(Set<Long> testIds) {
        ArrayList<ExperimentTest> result = new ArrayList<ExperimentTest>();
        if (testIds == null) return result;

        ExperimentConfig payload = getPayload();
        if (payload == null) return result;

        for (Long id : testIds) {
            ExperimentTest test = payload.findTest(id.longValue());
            if (test != null) result.add(test);
        }
        return result;
    }

    /**
     * Return a set of names of experiments that include a currently effective variant
     */
    public Set<String> getActiveKeys() {
        Set<String> keys = new HashSet<String>();

        ExperimentConfig config = getPayload();
        if (config == null) return keys;

        Collection<String> variantKeys = getVariantsByKey().keySet();
        // Check each now active experiment
        for (ExperimentPayload payload : config.getPayloads()) {
            // If the experiment doesn't have variants, skip
            if (payload.getItems() == null) {
                continue;
            }

            // If this experiment includes currently active variant, add its name
            for (String item : payload.getItems()) {
                if (variantKeys.contains(item)) {
                    keys.add(payload.getName());
                    break;
                }
            }
        }

        return keys;
    }
}
