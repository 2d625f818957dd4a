/*
 * Holds an app's experiment state in two StateHolder slots, remote and local, with activeState
 * pointing at whichever one governs, and derives an ExperimentSnapshot from it. Updates arrive
 * through applyUpdate, applyLocal, applyRemoteConfig and onDataReceived and are wrapped in
 * listener dispatchers and task objects. Those tasks re-enter through the static bridges into
 * applyIfNewer and processUpdate, which evaluate audience conditions, walk the config with visitor
 * pipelines and save a new snapshot. Each snapshot change posts an event on the shared scheduler
 * and goes out over a Channel built on the message bus, together with an Adler32 checksum of the
 * known ids and names. Methods that touch the shared fields synchronize on the instance.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

/**
 * Implements SyncLock by supplying computeChecksum and three lifecycle hooks that do nothing here.
 */
public class StateManager implements SyncLock {
    /**
     * Tag passed to every Logger call in this class.
     */
    static final String TAG = StateManager.class.getSimpleName();

    // Masked string table, unmasked once when the class is loaded.
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Receives trackEventAsync for whichever config becomes active, and is handed to
     * NotifyListenersTask.
     */
    private final ExperimentManager eventSink;
    /**
     * Receives exactly one built event per processUpdate run.
     */
    private final EventLog eventLog;
    /**
     * Updated from the config's session rules before conditions are evaluated, and its sessions
     * feed the evaluation context.
     */
    private final SessionTracker sessionTracker;

    /**
     * Supplies the scheduler, message bus, options and error reporter used throughout.
     */
    private final ClientContext settings;
    /**
     * Each dispatch copies this list into a FrozenList, so a dispatch works with the listeners
     * present when it started.
     */
    private final List<Interceptor> listeners;
    /**
     * Supplies the "now" placed into the condition context in processUpdate.
     */
    private ClockSource clockSource;
    private final String appKey;
    private final String deviceId;
    /**
     * Passed to VariantVisitor together with appKey when variants are selected.
     */
    private String storageKey;
    /**
     * Built in the constructor from the message bus and used to send snapshots, checksums and
     * notifications.
     */
    private Channel channel;

    /**
     * Built from localStore in the constructor; it becomes active in applyRemoteSnapshot, or at
     * construction if it already holds a state.
     */
    private final StateHolder localState;
    /**
     * Always the holder passed in as activeState; hasPendingChanges compares activeState against
     * it by reference.
     */
    private final StateHolder remoteState;
    /**
     * Counts handleRetry calls while the local holder is active, and is reset to zero by
     * applyRemoteSnapshot.
     */
    private int attemptCount = 0;

    /**
     * Most recent computed result; null until saveState, storeSnapshot or applyRemoteConfig first
     * assigns it.
     */
    private ExperimentSnapshot snapshot;

    /**
     * The holder that currentState reads and that applyLocal writes.
     */
    StateHolder activeState;

    /**
     * Read only in applyRemoteConfig to reload the snapshot.
     */
    private StorageProvider sourceStore;

    public StateManager(StateHolder activeState, StorageProvider sourceStore,
                        StorageProvider localStore, List<Interceptor> listeners,
                        ExperimentManager eventSink, EventLog eventLog,
                        SessionTracker sessionTracker, String appKey, String storageKey,
                        String deviceId, ClientContext settings, ClockSource clockSource) {
        this.activeState = activeState;
        // Both fields start on the same holder, so hasPendingChanges is false unless the local
        // holder takes over below.
        this.remoteState = activeState;
        this.sourceStore = sourceStore;
        this.listeners = listeners;
        this.eventSink = eventSink;
        this.eventLog = eventLog;
        this.sessionTracker = sessionTracker;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.settings = settings;
        this.clockSource = clockSource;
        setStorageKey(storageKey);
        Logger.info(TAG, STRINGS[9]);
        this.localState = new StateHolder(localStore, settings, true);
        // A state already saved in the local store wins at startup, which makes hasPendingChanges
        // true from the first call.
        if (localState.getState() != null) {
            this.activeState = this.localState;
            this.localState.reset();
        }

        try {
            // Registers three named handlers with CacheWriter, each bound to a method of this
            // class by reflection, and builds the channel on the settings' message bus.
            channel = new CacheWriter(this)
                    .register(STRINGS[6],
                            StateManager.class.getDeclaredMethod("",
                                    Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))
                    .register(STRINGS[7],
                            StateManager.class.getDeclaredMethod(""))
                    .register(STRINGS[8],
                            StateManager.class.getDeclaredMethod("",
                                    Map.class))
                    .build(settings.getMessageBus());
        } catch (NoSuchMethodException e) {
            // If reflection fails, the error is logged as fatal and channel keeps its default
            // value.
            Logger.fatal(TAG, STRINGS[10], e);
        }
        setStorageKey(storageKey);
    }

    /**
     * Unmasks a string by XOR-ing each char with one of five fixed keys chosen by index % 5, so
     * the key pattern repeats every five chars: indexes 0, 5 and 10 share the case 0 key, and
     * index 7 uses the case 2 key.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal unmasked strings share one instance.
        return new String(chars).intern();
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    @Override
    public synchronized long computeChecksum() {
        Adler32 checksum = new Adler32();
        Set<Long> knownIds = new HashSet<>();
        Set<String> knownNames = new HashSet<>();
        if (snapshot != null) {
            knownIds = snapshot.getIds();
            knownNames = snapshot.getNames();
        }
        CryptoUtils.updateChecksum(checksum, CryptoUtils.checksumOf(knownIds));
        CryptoUtils.updateChecksum(checksum, CryptoUtils.checksumOf(knownNames));
        return checksum.getValue();
    }

    /**
     * Lifecycle hooks required by SyncLock; this class keeps no per-lifecycle work.
     */
    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}

    /**
     * When no local override is active, the update goes through applyLocal and, with debugFlag
     * zero, the method returns there. Otherwise a fresh StoredState is written into remoteState
     * only, so the remote config is kept ready for revertToRemote while the local holder stays in
     * charge. The callback may be null.
     */
    public synchronized void applyUpdate(ExperimentConfig config, String source,
                                         String initialization, ConfigSnapshot variables,
                                         Set<Long> sessionIds, EvaluationContext context, DebugFlags callback) {
        if (!hasPendingChanges()) {
            applyLocal(config, source, initialization, false,
                    variables, sessionIds, context, callback);
            if (BaseEvent.debugFlag == 0) {
                return;
            }
        }
        StoredState newState = new StoredState(deviceId, source, initialization,
                settings.getScheduler().getTimestamp(), config, sessionIds,
                IdentityProvider.current(), false);
        remoteState.setState(newState);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * When the active config is an ExperimentConfig, re-evaluation is handed to an
     * ApplyIfNewerTask through the async dispatcher. For any other config, the snapshot is
     * reloaded from sourceStore and a refresh task is dispatched. With no current state, the
     * method only warns and runs the callback, which must then be non-null.
     */
    public synchronized void applyRemoteConfig(
            final ConfigSnapshot variables,
            final Set<Long> sessionIds, final EvaluationContext context, final DebugFlags callback) {
        int i = BaseEvent.debugFlag;
        StoredState currentState = activeState.getState();
        if (currentState != null) {
            Config2 value = currentState.getConfig();
            if (value instanceof ExperimentConfig) {
                dispatchAsync(value, new ApplyIfNewerTask(this,
                        value, variables, currentState, sessionIds, context, callback));
                if (i == 0) return;
            }
            // allowThreadDiskWrites returns the prior policy, and the finally block restores it,
            // so disk writes are allowed only for this read even if loading throws.
            StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();
            try {
                ExperimentSnapshot previousSnapshot = snapshot;
                snapshot = RemoteConfig.loadConfig(sourceStore.read(), settings);
                // The previous snapshot is captured first so that listeners get both the old and
                // the new value.
                postChangeEvent(previousSnapshot, snapshot, ChangeOrigin.LOCAL);
            } finally {
                StrictMode.setThreadPolicy(prevPolicy);
            }
            dispatchAsync(value, new RefreshDoneTask(this, callback));
            if (i == 0) return;
        }
        // Reached when the active holder has no state.
        Logger.warn(TAG, STRINGS[4]);
        callback.run();
    }

    /**
     * Re-reads the current state under the lock, because it may have changed since the task was
     * queued. An equal sequence number still applies: with current 5, incoming 5 is processed and
     * incoming 4 is dropped. The cast holds because the caller checks instanceof ExperimentConfig
     * first.
     */
    private synchronized void applyIfNewer(Config2 value, ConfigSnapshot variables,
                                           StoredState newState, Set<Long> sessionIds, EvaluationContext context) {
        StoredState currentState = currentState();
        if (currentState == null
                || currentState.getConfig().getSequenceNumber() <= value.getSequenceNumber()) {
            processUpdate((ExperimentConfig) value, variables, newState, sessionIds, context);
        }
    }

    /**
     * Wraps the callback in a SyncDispatch over the frozen listener list.
     */
    private static DebugFlags newSyncCallback(
            final Config2 config, final FrozenList<Interceptor> listeners, final DebugFlags callback) {
        return new SyncDispatch(listeners, callback, config);
    }

    /**
     * Package-visible counterpart that wraps the callback in an AsyncDispatch.
     */
    static DebugFlags newAsyncCallback(final Config2 config,
                                       final FrozenList<Interceptor> listeners,
                                       final DebugFlags callback) {
        return new AsyncDispatch(listeners, callback, config);
    }

    private void dispatchSync(final Config2 config, final DebugFlags callback) {
        // Freezes the current listeners and runs the wrapper immediately.
        newSyncCallback(config, FrozenList.of(listeners), callback).run();
    }

    private void dispatchAsync(final Config2 config, final DebugFlags callback) {
        // Same freezing as dispatchSync, but runs the asynchronous wrapper.
        newAsyncCallback(config, FrozenList.of(listeners), callback).run();
    }

    /**
     * Acts only when options are enabled and a local override is active. The first call resets the
     * active holder and the second reverts to remote; after that hasPendingChanges is false, so
     * further calls return early until applyRemoteSnapshot switches to local and zeroes the
     * counter.
     */
    void handleRetry() {
        if (!settings.getOptions().isEnabled()) return;
        if (!hasPendingChanges()) return;
        attemptCount++;
        if (attemptCount == 2) {
            revertToRemote();
            if (BaseEvent.debugFlag == 0) return;
        }
        if (attemptCount != 1) return;
        activeState.reset();
    }

    /**
     * Switches to the local holder under the lock, then empties it and zeroes the retry counter.
     * Tracking and the channel call happen outside the lock. A JSON failure is logged and
     * reported, but the switch has already taken effect.
     */
    public void applyRemoteSnapshot(ExperimentConfig config) {
        synchronized (this) {
            attemptCount = 0;
            Logger.info(TAG, STRINGS[16]);
            activeState = localState;
            activeState.reset();
            activeState.clear();
        }
        eventSink.trackEventAsync(config, "", null, true);
        try {
            channel.call(STRINGS[17], computeChecksum(),
                    JsonMapParser.toMap(config.toJson()));
        } catch (JSONException error) {
            Logger.error(TAG, STRINGS[15], error);
            settings.getErrorReporter().report(EventType2.STATE_ERROR, error);
        }
    }

    /**
     * Resets the current holder and switches to remote under the lock, capturing that holder's
     * state and config. If the state is null, config stays null and the instanceof check skips
     * tracking, so state is never dereferenced. The channel then receives the new checksum and a
     * single null argument.
     */
    public void revertToRemote() {
        Config2 config = null;
        StoredState state;
        synchronized (this) {
            activeState.reset();
            activeState = remoteState;
            state = activeState.getState();
            if (state != null) {
                config = state.getConfig();
            }
        }
        if (config instanceof ExperimentConfig) {
            eventSink.trackEventAsync((ExperimentConfig) config, state.getSource(), state.getInitialization(), true);
        }
        channel.call(STRINGS[12], computeChecksum(), new Object[]{null});
    }

    /**
     * A null map means "drop the local override" and reverts to remote, returning when debugFlag
     * is zero. Otherwise the map is parsed into an ExperimentConfig. Parse errors are logged and
     * reported, and then nothing is applied.
     */
    public void onDataReceived(Map<Object, Object> configMap) {
        if (configMap == null) {
            revertToRemote();
            if (BaseEvent.debugFlag == 0) {
                return;
            }
        }
        ExperimentConfig config = null;
        try {
            config = ExperimentConfig.fromJson(JsonMapParser.toJsonObject(configMap), settings);
        } catch (JSONException | ConfigException error) {
            Logger.error(TAG, STRINGS[5], error);
            settings.getErrorReporter().report(EventType2.STATE_ERROR, error);
        }
        if (config != null) {
            applyRemoteSnapshot(config);
        }
    }

    /**
     * Builds a StoredState stamped with the scheduler's timestamp and the current identity. A full
     * re-evaluation is dispatched synchronously through LocalUpdateTask when the user changed or
     * needsUpdate says so. Otherwise the new state just replaces the active one without
     * re-evaluating, and the optional callback runs.
     */
    synchronized void applyLocal(ExperimentConfig config, String source,
                                 String initialization,
                                 boolean userHasChanged, ConfigSnapshot variables,
                                 Set<Long> sessionIds, EvaluationContext ctx, DebugFlags callback) {
        StoredState oldState = activeState.getState();
        StoredState newState = new StoredState(deviceId, source, initialization,
                settings.getScheduler().getTimestamp(), config, sessionIds, IdentityProvider.current(), true);
        if (userHasChanged || needsUpdate(oldState, newState)) {
            final int sequenceNumber = config.getSequenceNumber();
            dispatchSync(config, new LocalUpdateTask(this, sequenceNumber, newState, config,
                    variables, sessionIds, ctx, callback));
        } else {
            activeState.setState(newState);
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Converts each Variable to a plain map through its JSON form, keeping the keys, so that it
     * can travel over the channel.
     */
    private static Map<String, Map<Object, Object>> toRawMap(
            Map<String, Variable> map) {
        int i = BaseEvent.debugFlag;
        Map<String, Map<Object, Object>> result = new HashMap<>();
        for (Map.Entry<String, Variable> entry : map.entrySet()) {
            result.put(entry.getKey(), JsonMapParser.toMap(entry.getValue().toJson()));
            if (i != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Inverse of toRawMap. A parsed value that is not a Variable surfaces as a JSONException, so
     * callers handle one exception type.
     */
    private Map<String, Variable> fromRawMap(
            Map<String, Map<Object, Object>> json) throws JSONException {
        int i = BaseEvent.debugFlag;
        Map<String, Variable> result =
                new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : json.entrySet()) {
            try {
                result.put(entry.getKey(),
                        (Variable) Formatter.parse(JsonMapParser.toJsonObject(entry.getValue()), settings));
            } catch (ClassCastException error) {
                throw new JSONException(error.getMessage());
            }
            if (i != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Rebuilds the snapshot from raw channel data and posts it with BRIDGE origin. Parsing
     * finishes before the assignment, so on a JSON or condition error the previous snapshot stays
     * in place and the error is logged and reported.
     */
    private synchronized void storeSnapshot(Map<Object, Object> experimentsRaw,
                                            Map<String, Map<Object, Object>> variantVars,
                                            Map<String, Map<Object, Object>> variantMetaVars,
                                            Map<String, Long> variantIds,
                                            Set<Long> knownIds,
                                            Set<String> regVarNames,
                                            List<Object> jsonStoredExperiments) {
        try {
            ExperimentSnapshot previousSnapshot = snapshot;

            StoredState experiments = StoredState.fromJson(
                    JsonMapParser.toJsonObject(experimentsRaw), settings);
            snapshot = new ExperimentSnapshot(experiments, fromRawMap(variantVars),
                    fromRawMap(variantMetaVars), variantIds, knownIds, regVarNames,
                    Experiment.parseList(JsonMapParser.toJsonArray(jsonStoredExperiments))
            );
            postChangeEvent(previousSnapshot, snapshot, ChangeOrigin.BRIDGE);
        } catch (JSONException error) {
            Logger.error(TAG, STRINGS[0], error);
            settings.getErrorReporter().report(EventType2.STATE_ERROR, error);
        } catch (ConditionException error) {
            Logger.error(TAG, STRINGS[1], error);
            settings.getErrorReporter().report(EventType2.STATE_ERROR, error);
        }
    }

    private synchronized void saveState(StoredState state,
                                        Map<String, Variable> localVars,
                                        Map<String, Variable> localMetaVars,
                                        Map<String, Long> activeExpIds,
                                        Set<Long> knownIds,
                                        Set<String> regVarNames,
                                        List<Experiment> appliedExperiments) {
        // The snapshot is replaced before the checksum is computed, so the checksum sent reflects
        // the new ids and names.
        ExperimentSnapshot previousSnapshot = snapshot;
        snapshot = new ExperimentSnapshot(state,
                localVars, localMetaVars, activeExpIds,
                knownIds, regVarNames, appliedExperiments
        );
        postChangeEvent(previousSnapshot, snapshot, ChangeOrigin.LOCAL);
        // The snapshot stays replaced even if converting it for the channel fails.
        try {
            channel.call(STRINGS[14],
                    computeChecksum(),
                    JsonMapParser.toMap(state.toJson()),
                    toRawMap(localVars), toRawMap(localMetaVars),
                    activeExpIds, knownIds, regVarNames,
                    JsonMapParser.toList(Experiment.toJsonArray(appliedExperiments)));
        } catch (JSONException error) {
            Logger.error(TAG, STRINGS[13], error);
            settings.getErrorReporter().report(EventType2.STATE_ERROR, error);
        }
    }

    /**
     * Re-evaluates a config against the current context. It tracks sessions, then builds a context
     * with the sessions, time and sequence number. Defaults are collected only when no session ids
     * are given, and they land in localMetaVars. Paths and variants are collected, and matching
     * rules are added. Experiments the visitors did not match go back into the appliers list.
     * Finally the event is logged, the state is saved, and results are notified with a new
     * ConfigSnapshot.
     */
    private synchronized void processUpdate(
            final ExperimentConfig config, final ConfigSnapshot variables,
            final StoredState newState, final Set<Long> sessionIds, final EvaluationContext context) {
        final int i = BaseEvent.debugFlag;
        // Copied, so that unmatched experiments added below do not alter the caller's list.
        final List<ConfigBundle> jsonAppliers = new ArrayList<>(variables.getList());
        final Map<Long, ConfigBundle> jsonExperiments = variables.getItems();

        sessionTracker.track(config.getSessionRules(), context);
        EvaluationContext conditionContext = context
                .withSessions(sessionTracker.getSessions())
                .withTime(clockSource.now())
                .withSequenceNumber(config.getSequenceNumber());

        Map<String, Variable> localVars = new HashMap<>();
        Map<String, Variable> localMetaVars = new HashMap<>();
        Map<String, Long> activeExpIds = new HashMap<>();

        Map<Long, ConfigBundle> matchedExperiments = new HashMap<>();
        Set<Long> knownIds = new HashSet<>();
        List<Experiment> appliedExperiments = new ArrayList<>();
        ConfigBuilder eventBuilder = ConfigBuilder.defaults();

        // True when any top-level condition fails or evaluates to null; it blocks the
        // all-conditions path of every rule.
        boolean skipInitialization = !allTrue(config.getConditions(), conditionContext);

        if (sessionIds.isEmpty()) {
            collectDefaults(config,
                    localMetaVars, activeExpIds, appliedExperiments, conditionContext, settings);
        }
        Set<String> currentVarPaths =
                collectPaths(config, sessionIds, conditionContext);

        collectVariants(config,
                jsonExperiments, matchedExperiments, localVars, knownIds, activeExpIds,
                appliedExperiments, eventBuilder, sessionIds,
                conditionContext, appKey, storageKey, settings);

        // A rule applies if any of its any-conditions holds, or if all its all-conditions hold and
        // the config-level conditions passed.
        for (ExperimentRule rule : config.getRules()) {
            if (anyTrue(rule.getAnyConditions(), conditionContext)
                    || (allTrue(rule.getAllConditions(), conditionContext) && !skipInitialization)) {
                appliedExperiments.add(rule.getExperiment());
            }
            if (i != 0) {
                break;
            }
        }
        for (Map.Entry<Long, ConfigBundle> experiment : jsonExperiments.entrySet()) {
            if (!matchedExperiments.containsKey(experiment.getKey())) {
                jsonAppliers.add(experiment.getValue());
            }
            if (i != 0) {
                break;
            }
        }
        eventLog.record(eventBuilder.build());
        saveState(newState, localVars, localMetaVars,
                activeExpIds, knownIds, currentVarPaths, appliedExperiments);
        // -1L is the third ConfigSnapshot argument for every result built here.
        notifyUpdated(new ConfigSnapshot(matchedExperiments, jsonAppliers, -1L));
        Logger.debug(TAG, STRINGS[2] + currentVarPaths);
        Logger.verbose(TAG, STRINGS[3]);
    }

    /**
     * A null result counts as false, and an empty list yields false.
     */
    private static boolean anyTrue(List<AudienceCondition> conditions,
                                   EvaluationContext context) {
        int i = BaseEvent.debugFlag;
        for (AudienceCondition c : conditions) {
            Boolean result = c.evaluate(context);
            if (result != null && result) {
                return true;
            }
            if (i != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * A null list or an empty list yields true, and any false or null result yields false.
     */
    private static boolean allTrue(List<AudienceCondition> conditions,
                                   EvaluationContext context) {
        int i = BaseEvent.debugFlag;
        if (conditions == null) {
            return true;
        }
        for (AudienceCondition c : conditions) {
            Boolean result = c.evaluate(context);
            if (result == null || !result) {
                return false;
            }
            if (i != 0) {
                break;
            }
        }
        return true;
    }

    /**
     * The same IdFilter and Evaluator objects serve both as visitor filters and as the collector's
     * references, so both sides see the same filtering state.
     */
    private static Set<String> collectPaths(ExperimentConfig config,
                                            Set<Long> availableIds,
                                            EvaluationContext context) {
        PathCollector collector = new PathCollector();
        IdFilter idFilter = new IdFilter(availableIds);
        PathCollector.setIdFilter(collector, idFilter);
        Evaluator evaluator = new Evaluator(context);
        PathCollector.setEvaluator(collector, evaluator);
        PathVisitor visitor = new PathVisitor(collector);
        visitor.addFilter(idFilter);
        visitor.addFilter(evaluator);
        config.accepts(visitor);
        return PathCollector.getPaths(collector);
    }

    /**
     * Wires the variant pipeline. Filters run in the order evaluator, id, selection, exclusion,
     * hidden-variable, and matches go to the matcher and then to the variable collector and event
     * recorder. The exclusion filter, matcher, recorder and collector hold the very filter
     * instances added to the visitor, and these must all be set before config.accepts runs.
     */
    private static void collectVariants(ExperimentConfig config,
                                        Map<Long, ConfigBundle> availableExperiments,
                                        Map<Long, ConfigBundle> matchedExperiments,
                                        Map<String, Variable> localVars,
                                        Set<Long> knownIds,
                                        Map<String, Long> activeExpIds,
                                        List<Experiment> appliedExperiments,
                                        ConfigBuilder eventBuilder,
                                        Set<Long> availableIds,
                                        EvaluationContext context,
                                        String appKey, String storageKey, ClientContext settings) {
        VariableCollector variableStage = new VariableCollector(availableExperiments,
                matchedExperiments, knownIds, localVars,
                activeExpIds, appliedExperiments, settings);
        VariantMatcher matchStage = new VariantMatcher(null);
        EventRecorder eventStage = new EventRecorder(eventBuilder);
        VisitorPair resultStage = new VisitorPair(matchStage, new VisitorPair(variableStage, eventStage));
        Evaluator evaluator = new Evaluator(context);
        SelectionFilter selectionStage = new SelectionFilter();
        ExclusionFilter exclusiveFilterStage = new ExclusionFilter();
        IdFilter idFilterStage = new IdFilter(availableIds);
        HiddenVariableFilter hiddenVarsStage = new HiddenVariableFilter();
        VariantVisitor visitor = new VariantVisitor(appKey, storageKey, resultStage);
        visitor.addFilter(evaluator);
        visitor.addFilter(idFilterStage);
        visitor.addFilter(selectionStage);
        visitor.addFilter(exclusiveFilterStage);
        visitor.addFilter(hiddenVarsStage);
        ExclusionFilter.setSelectionFilter(exclusiveFilterStage, selectionStage);
        ExclusionFilter.setEvaluator(exclusiveFilterStage, evaluator);
        ExclusionFilter.setIdFilter(exclusiveFilterStage, idFilterStage);
        SelectionFilter.setParent(selectionStage, visitor);
        VariantMatcher.setEvaluator(matchStage, evaluator);
        VariantMatcher.setIdFilter(matchStage, idFilterStage);
        VariantMatcher.setExclusionFilter(matchStage, exclusiveFilterStage);
        EventRecorder.setExclusionFilter(eventStage, exclusiveFilterStage);
        VariableCollector.setHiddenFilter(variableStage, hiddenVarsStage);
        VariableCollector.setExclusionFilter(variableStage, exclusiveFilterStage);
        config.accepts(visitor);
    }

    /**
     * Collects default variables into the maps passed in, visiting only through the evaluator and
     * defaults filter.
     */
    private static void collectDefaults(ExperimentConfig config,
                                        Map<String, Variable> localVars,
                                        Map<String, Long> activeExpIds,
                                        List<Experiment> appliedExperiments,
                                        EvaluationContext context, ClientContext settings) {
        DefaultsCollector collector = new DefaultsCollector(localVars,
                activeExpIds, appliedExperiments, settings);
        DefaultsFilter defaultsFilter = new DefaultsFilter();
        DefaultsCollector.setDefaultsFilter(collector, defaultsFilter);
        Evaluator evaluator = new Evaluator(context);
        DefaultsCollector.setEvaluator(collector, evaluator);
        config.accepts(new DefaultsVisitor(collector).addFilter(evaluator).addFilter(defaultsFilter));
    }

    /**
     * An update is needed when there is no current state, a higher sequence number arrives, the
     * current config is not an ExperimentConfig, or the source or identity differs. With current 3
     * and incoming 4 it returns true; with an equal number, the same source and identity, and an
     * ExperimentConfig, it returns false.
     */
    private static boolean needsUpdate(StoredState current, StoredState future) {
        if (current == null) {
            return true;
        }
        if (future.getConfig().getSequenceNumber() > current.getConfig().getSequenceNumber()) {
            return true;
        }
        if (!(current.getConfig() instanceof ExperimentConfig)) {
            return true;
        }
        if (!future.getSource().equals(current.getSource())) {
            return true;
        }
        if (!future.getIdentity().equals(current.getIdentity())) {
            return true;
        }
        return false;
    }

    /**
     * Copy-on-write, so iteration sees a stable copy while observers are added.
     */
    List<ViewTreeCallbacks> observers = new CopyOnWriteArrayList<>();

    public synchronized void addObserver(ViewTreeCallbacks o) {
        observers.add(o);
    }

    /**
     * Results go out on the shared pool, and the channel is sent the checksum of the snapshot just
     * saved.
     */
    private synchronized void notifyUpdated(final ConfigSnapshot variables) {
        settings.getScheduler().submit(ThreadPools.SHARED, new NotifyResultsTask(this, variables));
        channel.call(STRINGS[11], computeChecksum());
    }

    private synchronized void notifyListenersAsync() {
        // Queues a NotifyListenersTask for eventSink on the shared pool.
        settings.getScheduler().submit(ThreadPools.SHARED, new NotifyListenersTask(eventSink));
    }

    private synchronized void postChangeEvent(
            final ExperimentSnapshot oldSnapshot, final ExperimentSnapshot newSnapshot,
            final ChangeOrigin type) {
        // Submitted to the shared pool, so listeners run off the lock and after the caller
        // returns.
        settings.getScheduler().submit(ThreadPools.SHARED, new SnapshotChangeTask(this, oldSnapshot, newSnapshot, type));
    }

    final synchronized boolean hasPendingChanges() {
        // Reference comparison: true exactly while a holder other than remoteState is active.
        return activeState != remoteState;
    }

    public synchronized StoredState currentState() {
        return activeState.getState();
    }

    /**
     * Returns an empty immutable set when no snapshot exists yet.
     */
    public synchronized Set<Long> getKnownIds() {
        if (snapshot != null) {
            return snapshot.getIds();
        } else {
            return Collections.emptySet();
        }
    }

    public synchronized ExperimentSnapshot getSnapshot() {
        return snapshot;
    }

    // Bridges used by the task classes to reach private members.
    static void callApplyIfNewer(StateManager manager, Config2 value, ConfigSnapshot variables,
                                 StoredState newState, Set sessionIds, EvaluationContext context) {
        // Lets ApplyIfNewerTask reach the private applyIfNewer.
        manager.applyIfNewer(value, variables, newState, sessionIds, context);
    }

    static DebugFlags createSyncCallback(Config2 config, FrozenList listeners, DebugFlags callback) {
        // Exposes the private sync wrapper factory to the task classes.
        return newSyncCallback(config, listeners, callback);
    }

    static void callProcessUpdate(StateManager manager, ExperimentConfig config, ConfigSnapshot variables,
                                  StoredState newState, Set sessionIds, EvaluationContext context) {
        // Lets LocalUpdateTask run the private processUpdate.
        manager.processUpdate(config, variables, newState, sessionIds, context);
    }
}
