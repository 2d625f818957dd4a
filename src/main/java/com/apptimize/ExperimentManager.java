/*
 * Coordinates experiment enrollment and event tracking for one user. It holds the selected test
 * ids, the tests already counted this session, the listener lists and a pending-upload count, and
 * hands enrollment decisions to an EnrollmentManager that the constructor builds. Attribute or
 * selection changes go through refreshEnrollments, which updates the ConfigStore, snapshots
 * counters and attributes, and asks the EnrollmentManager to refresh with a callback;
 * applyEnrollments then restarts the session cache, persists config, restores counters and
 * notifies listeners. Tracking calls append to the SessionCache, bump Counters and schedule a
 * tracker flush, while sendEvents gathers its inputs under the instance lock and sends outside it.
 * Listener callbacks are posted to the main thread or a background pool instead of running inside
 * the lock.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Attached to the tracker in the constructor; onConfig and record both replace the SdkConfig that
 * updatePendingCount reads for its send policy.
 */
public class ExperimentManager implements ConfigListener, EventLog {

    static final String LOG_TAG;
    /**
     * Fixed table of 72 decoded strings read by index for log messages, map keys and reflective
     * names; every index used below must stay below 72.
     */
    private static final String[] STRINGS;

    static {
        // Every entry is stored XOR-encoded and decoded once at class load.
        String[] strings = new String[72];
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode("");
        }
        STRINGS = strings;
        // Assigned after STRINGS, from the class's simple name, so it never depends on the decoded
        // table.
        LOG_TAG = ExperimentManager.class.getSimpleName();
    }

    /**
     * XORs each char with a key picked by its position modulo 5, cycling through five constants;
     * for example position 7 gives 7 % 5 = 2 and key 45. XOR is its own inverse, so applying the
     * same cycle twice returns the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Built on ThreadPools.serial; trackEventAsync hands work to it so the caller does not run the
     * tracking itself.
     */
    private final TaskQueue taskQueue;

    private final TestHolder testHolder;
    final EventTracker tracker;
    final SessionCache sessionCache;
    private final ConfigStore configStore;
    private final FlagSetStore flagSets;
    private final EnrollmentPersistence persistence;

    private final UserInfo userInfo;

    private final FeatureFlagStore featureFlags;

    /**
     * Fixed for the manager's lifetime, unlike userId, which setUserId replaces.
     */
    private final String customerUserId;
    /**
     * Read by createTestInfo, so test infos carry whichever id is current when they are built.
     */
    private String userId;

    final Counters counters;

    private final Context context;
    private final AttributeProvider attributeProvider;

    private final AttributeStore attributeStore;

    /// Test ids for which an enrollment has already been tracked in this session.
    ///
    private final Set<Long> activeTestIds = new HashSet<Long>();

    final EnrollmentManager enrollmentManager;
    private SdkConfig sdkConfig;
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Stays null when the reflective lookup in the constructor throws NoSuchMethodException,
     * because the catch only logs.
     */
    private Channel sender;
    /**
     * Running sum of the deltas passed to updatePendingCount under a batched send policy; reaching
     * zero triggers enrollmentManager.processPending.
     */
    private int pendingCount = 0;
    /**
     * Volatile because several tracking methods test it before taking the lock, so a shutdown on
     * another thread is seen without synchronization.
     */
    volatile boolean isShutdown = false;
    /**
     * Copy-on-write so listeners can be added while another thread iterates the list.
     */
    List<ExperimentListener> listeners = new CopyOnWriteArrayList<ExperimentListener>();
    private List<Apptimize.OnExperimentsProcessedListener>
            experimentsProcessedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    /**
     * notifyEvent and notifyTestChanged walk this list, sometimes outside the lock, which the
     * copy-on-write list permits.
     */
    private List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
    private SessionInfo sessionInfo;
    /**
     * Local overrides loaded from the stored RunState or started empty; every refresh and event
     * record receives this set, and saveTests writes it back.
     */
    private Set<Long> selectedTestIds;
    final boolean debugMode;
    private final boolean trackEnrollments;

    /**
     * Both reflective handles stay null when lookup fails, and reportEnrollment returns early
     * unless both are set.
     */
    private Method trackEventMethod = null;
    private Method setTestsMethod = null;

    public ExperimentManager(final TestHolder testHolder, final SessionCache sessionCache,
                             final AttributeStore attributeStore, final Counters counters,
                             final ConfigStore configStore,
                             final FeatureFlagStore featureFlags, final FlagSetStore flagSets,
                             final EnrollmentPersistence persistence,
                             Apptimize.OnExperimentRunListener experimentRunListener,
                             Apptimize.OnTestRunListener testRunListener,
                             Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
                             List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners,
                             AttributeProvider customAttributeProvider,
                             String appReleaseId,
                             String customUserProfileId,
                             String loginUserId,
                             Map<String, Object> initialCustomAttributes,
                             Map<String, Object> initialFeatureFlags,
                             CustomizationStorage localStorage,
                             CustomizationStorage remoteStorage,
                             FixtureProvider featureFixtureProvider,
                             EventTracker eventTracker,
                             Context applicationContext,
                             SdkConfig userConfig,
                             SessionInfo sessionInfo,
                             boolean debugMode,
                             boolean trackEnrollments) {
        int debugFlag = BaseEvent.debugFlag;
        // The UserInfo is taken from the initial config; later onConfig calls replace sdkConfig
        // but not this field.
        this.userInfo = userConfig.getUserInfo();

        this.testHolder = testHolder;
        this.sessionCache = sessionCache;
        this.attributeStore = attributeStore;
        this.counters = counters;
        this.configStore = configStore;
        this.featureFlags = featureFlags;
        this.flagSets = flagSets;
        this.persistence = persistence;
        this.attributeProvider = customAttributeProvider;
        this.customerUserId = customUserProfileId;
        this.userId = loginUserId;
        this.tracker = eventTracker;
        this.context = applicationContext;
        this.sdkConfig = userConfig;
        this.experimentRunListener = experimentRunListener;
        if (experimentsProcessedListeners != null)
            this.experimentsProcessedListeners.addAll(experimentsProcessedListeners);
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.debugMode = debugMode;
        this.sessionInfo = sessionInfo;
        this.trackEnrollments = trackEnrollments;

        // Created before anything that could enqueue tracking work.
        taskQueue = new TaskQueue(ThreadPools.serial);

        loadTrackingMethods();

        try {
            // The sender reads sdkConfig, so it must be built after sdkConfig is assigned.
            sender = new CacheWriter(this).register(STRINGS[71],
                    ExperimentManager.class.getDeclaredMethod("", new Class<?>[]{Integer.class})).build(sdkConfig.getSendPolicy());
        }
        catch (NoSuchMethodException e) {
            SdkLog.failure(LOG_TAG, STRINGS[70], e);
        }

        // Registered before the EnrollmentManager is built, which also receives
        // flagSets.asSource() and flagSets.getSources().
        flagSets.addListener(new FlagSetListener(this));
        List followerSources = new ArrayList();
        followerSources.add(new SessionInfoSource(sessionInfo));
        followerSources.add(flagSets.asSource()); // session info, then flag set values
        followerSources.add(featureFixtureProvider); // after the flag set values, any fixtures
        // Receives this manager as its callback target, so it has to exist before tracker.attach,
        // setListener and the refresh at the end of the constructor.
        this.enrollmentManager = new EnrollmentManager(testHolder, localStorage, remoteStorage, followerSources,
                this, sessionInfo, featureFlags, customUserProfileId, loginUserId, appReleaseId, userConfig, flagSets.getSources());
        tracker.attach(this);

        this.enrollmentManager.setListener(new EnrollmentStateListener(this));

        // apply local overrides if necessary
        RunState store = testHolder.getStore();
        // With no stored run, no overrides exist and the selection starts empty.
        if (store != null) {
            this.selectedTestIds = store.getSelectedTestIds();
            SdkLog.info(LOG_TAG, STRINGS[69] + this.selectedTestIds.toString());

            if (debugFlag != 0) {
                DebugSettings.enabled = !DebugSettings.enabled;
                this.selectedTestIds = new HashSet<Long>();
            }
        } else {
            this.selectedTestIds = new HashSet<Long>();
        }

        // Runs last because refreshEnrollmentsWith reads configStore, counters, selectedTestIds
        // and enrollmentManager, all of which are assigned by now.
        refreshEnrollments(initialCustomAttributes, initialFeatureFlags);
    }

    /**
     * Posts an unenrolled notification with reason CUSTOMER_USER_ID_CHANGED for each test in the
     * snapshot; a null snapshot sends nothing. setUserId calls it before changing userId, so each
     * test info still carries the old id.
     */
    private void unenrollAll(ExperimentSnapshot tests) {
        int debugFlag = BaseEvent.debugFlag;
        if (tests == null) {
            return;
        }
        for (TestVariant variant : tests.getExperimentsById(tests.getIds())) {
            notifyUnenrolled(variant, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
            if (debugFlag != 0) {
                break;
            }
        }
    }

    /**
     * Hands the old and new snapshots to ExperimentSnapshot.notifyChanges, which reports
     * differences through a ConfigChangeHandler bound to this manager.
     */
    void processConfigChange(ExperimentSnapshot testsOld, ExperimentSnapshot testsNew) {
        ExperimentSnapshot.notifyChanges(testsOld, testsNew, new ConfigChangeHandler(this));
    }

    /**
     * Uses the default RefreshCallback; notifyPendingChange calls the private variant with its own
     * callback instead.
     */
    synchronized void refreshEnrollments(Map<String, Object> userAttributes, Map<String, Object> newFeatureFlags) {
        refreshEnrollmentsWith(userAttributes, newFeatureFlags, new RefreshCallback(this));
    }

    private synchronized void refreshEnrollmentsWith(Map<String, Object> userAttributes, Map<String, Object> newFeatureFlags, DebugSettings debugSettings) {
        // The non-short-circuit | makes both updates run; with ||, a change in custom attributes
        // would leave the feature flags unwritten.
        boolean attributesChanged = configStore.update(AttributeType.CUSTOM, userAttributes)
                | configStore.update(AttributeType.FEATURE_FLAG, newFeatureFlags);
        final boolean allowImmediateSubmit = attributesChanged;
        // One counter snapshot goes to both the refresh and its callback, so the callback sees the
        // same counters the refresh used.
        final CounterSnapshot countersSnapshot = counters.snapshot();
        enrollmentManager.refresh(countersSnapshot,
                selectedTestIds,
                createSnapshot(),
                new EnrollmentUpdateCallback(this,
                        allowImmediateSubmit,
                        countersSnapshot,
                        debugSettings));
    }

    /**
     * Saves the current config when one exists, re-records every enrolled test when resetSession
     * is set, and asks for an immediate flush only when there is something new. For example, a
     * snapshot with sequence 5 against live counters at sequence 4 flushes, as does any pending
     * session data.
     */
    synchronized void persistState(final boolean resetSession, CounterSnapshot newCounters) {
        int debugFlag = BaseEvent.debugFlag;
        SdkLog.trace(LOG_TAG, STRINGS[48]);
        ExperimentSnapshot testConfig = getTestConfig();

        if (testConfig != null)
            persistence.save(testConfig);

        if (resetSession) {
            // Built in the same order as getTestIds so each key lines up with its id in
            // recordEnrollments.
            List<EnrollmentKey> enrolledExperiments = new LinkedList<EnrollmentKey>();
            for (Long id : getTestIds()) {
                enrolledExperiments.add(getTestKey(id));
                if (debugFlag != 0) {
                    break;
                }
            }

            sessionCache.recordEnrollments(getTestIds(),
                    enrolledExperiments);
        }

        if (newCounters.getSequenceNumber() > counters.getSequence() ||
                sessionCache.hasPendingData()) {
            // Notify the tracker that we can send data now
            tracker.flushNow();
        }
    }

    /**
     * Passes null debug settings, unlike trackEventFor, which forwards the caller's.
     */
    synchronized void trackExperimentEvent(AbExperiment experiment, String eventName, String historyIdentifier, boolean curExperimentByDefault) {
        if (isShutdown) return;
        enrollmentManager.recordExperimentEvent(experiment, eventName, historyIdentifier, curExperimentByDefault, counters.snapshot(), selectedTestIds, createSnapshot(), null);
    }

    /**
     * Queues a TrackEventTask on the task queue and returns at once.
     */
    void trackEventAsync(final AbExperiment experiment, final String eventName, final String historyIdentifier, boolean curExperimentByDefault) {
        taskQueue.enqueue(new TrackEventTask(this, experiment, eventName, historyIdentifier, curExperimentByDefault));
    }

    public synchronized void trackEventFor(AbExperiment experiment, String eventName, String eventArg, DebugSettings debugSettings) {
        if (isShutdown) return;
        enrollmentManager.recordEvent(experiment, eventName, eventArg, counters.snapshot(), selectedTestIds, createSnapshot(), debugSettings);
    }

    public synchronized void activateExperiment(AbExperiment experiment) {
        if (isShutdown) return;
        enrollmentManager.activate(experiment);
    }

    public synchronized void flushQueue() {
        if (isShutdown) return;
        enrollmentManager.flush();
    }

    /**
     * Resets per-session enrollment tracking, then restarts the session cache: index -1 when
     * enrollments are new, otherwise the current run's sequence number. After that it persists
     * config, restores counters from the snapshot, refreshes provided attributes, and finally
     * schedules a flush and notifies listeners.
     */
    synchronized void applyEnrollments(final boolean newEnrollments, CounterSnapshot newCounters) {
        int debugFlag = BaseEvent.debugFlag;
        // Clear out all state related to our enrolled test ids
        activeTestIds.clear();
        List<EnrollmentKey> enrolledExperiments = new LinkedList<EnrollmentKey>();
        for (Long id : getTestIds()) {
            enrolledExperiments.add(getTestKey(id));
            if (debugFlag != 0) {
                break;
            }
        }

        if (newEnrollments) {
            sessionCache.startSession(-1,
                    getTestIds(),
                    enrolledExperiments);
        }
        if (!newEnrollments || debugFlag != 0) {
            // getCurrentTest returns the EnrollmentManager's last run, whose sequence number marks
            // where the resumed session continues.
            int nextIndex = getCurrentTest().getExperiment().getSequenceNumber();

            sessionCache.startSession(nextIndex,
                    getTestIds(),
                    enrolledExperiments);
        }

        // Saved before counters are restored, so the persisted config matches the enrollments just
        // applied.
        persistence.save(getTestConfig());
        counters.restore(newCounters.getValues(),
                newCounters.getTotals());

        Map currentAttributes;
        try {
            // A provider that throws is logged and treated as returning an empty map, so
            // enrollment application still completes.
            currentAttributes = attributeProvider.provideAttributes();
        } catch (RuntimeException re) {
            SdkLog.error(LOG_TAG, STRINGS[46], re);
            currentAttributes = new HashMap<String, Object>();
        }
        // When the provided attributes change, the enrollments are recorded again so the cache
        // reflects them under the new attributes.
        if (configStore.update(AttributeType.PROVIDED, currentAttributes)) {
            sessionCache.recordEnrollments(getTestIds(),
                    enrolledExperiments);
        }

        tracker.scheduleFlush();

        notifyUpdated();
        notifyExperimentsProcessed();
    }

    /**
     * Submits a NotifyListenersTask to the background pool instead of calling listeners under this
     * lock.
     */
    final synchronized void notifyUpdated() {
        ThreadPools.background.submit(new NotifyListenersTask(this));
    }

    final void notifyExperimentsProcessed() {
        List<Apptimize.OnExperimentsProcessedListener> listenersCopy;
        synchronized (this) {
            // Snapshot taken under the lock so listeners added or removed later do not affect this
            // dispatch.
            listenersCopy = new LinkedList<Apptimize.OnExperimentsProcessedListener>(experimentsProcessedListeners);
        }

        // notify on main thread
        DeviceUtils.runOnMainThread(new ExperimentsProcessedNotifier(this,
                listenersCopy));
    }

    /**
     * Captures the enrollment listener under the lock and returns silently when none is set; the
     * test info is built on the calling thread, and delivery happens on the main thread.
     */
    void notifyUnenrolled(TestVariant variant, Apptimize.UnenrollmentReason reason) {
        Apptimize.OnTestEnrollmentChangedListener listener;

        synchronized (this) {
            if (enrollmentListener == null) {
                return;
            }
            listener = enrollmentListener;
        }

        final ApptimizeTestInfo testInfo = createTestInfo(variant);
        DeviceUtils.runOnMainThread(new UnenrollmentNotifier(this,
                listener,
                testInfo,
                reason));
    }

    /**
     * Same pattern as notifyUnenrolled, without a reason argument.
     */
    void notifyEnrolled(TestVariant variant) {
        Apptimize.OnTestEnrollmentChangedListener listener;

        synchronized (this) {
            if (enrollmentListener == null) {
                return;
            }
            listener = enrollmentListener;
        }

        final ApptimizeTestInfo testInfo = createTestInfo(variant);
        DeviceUtils.runOnMainThread(new EnrollmentNotifier(this,
                listener, testInfo));
    }

    /**
     * Uses running test index 0 when there is no current run, otherwise the run's sequence number,
     * and bundles it with attributes, defaults, flags, user data, flag sets and the current
     * session.
     */
    final synchronized AttributeSnapshot createSnapshot() {
        int runningTestIndex = 0;

        if (getCurrentTest() != null) {
            runningTestIndex = getCurrentTest().getExperiment().getSequenceNumber();
        }

        return new AttributeSnapshot(attributeProvider,
                getAttributes(),
                getDefaultAttributes(),
                getFeatureFlags(),
                getUserDataList(),
                getFlagSets(),
                sessionInfo.current(),
                runningTestIndex);
    }

    /**
     * Adds the id to the local override set, re-runs enrollment with no attribute changes, then
     * persists the selection through saveTests.
     */
    public synchronized void addSelectedTest(Long id) {
        if (isShutdown) return;
        selectedTestIds.add(id);
        refreshEnrollments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        saveTests();
    }

    /**
     * Removing an id that is not selected still triggers a refresh and a save.
     */
    public synchronized void removeSelectedTest(Long id) {
        if (isShutdown) return;
        selectedTestIds.remove(id);
        refreshEnrollments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        saveTests();
    }

    public synchronized void clearSelectedTests() {
        if (isShutdown) return;
        selectedTestIds.clear();
        refreshEnrollments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        saveTests();
    }

    public synchronized void addListener(ExperimentListener listener) {
        listeners.add(listener);
    }

    public synchronized void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * Replaces the stored RunState with a copy that carries the current selection; with no store
     * it logs and changes nothing.
     */
    public synchronized void saveTests() {
        if (isShutdown) return;
        RunState store = testHolder.getStore();
        if (store == null) {
            SdkLog.error(LOG_TAG, STRINGS[9]);
            return;
        }

        RunState newStore = store.withSelectedTestIds(selectedTestIds);
        testHolder.setStore(newStore);
    }

    /**
     * Writes the UserInfo's current state into a new RunState; with no store it logs and returns.
     */
    public synchronized void refreshUserState() {
        if (isShutdown) return;
        RunState store = testHolder.getStore();
        if (store == null) {
            SdkLog.error(LOG_TAG, STRINGS[1]);
            return;
        }

        RunState newStore = store.withUserState(userInfo.currentState());
        testHolder.setStore(newStore);
    }

    /**
     * Returns null when no RunState is stored.
     */
    public synchronized Long getCurrentTestId() {
        RunState store = testHolder.getStore();
        if (store != null) {
            return store.currentTestId();
        } else {
            return null;
        }
    }

    /**
     * With an unbatched policy the delta is forwarded to the sender and nothing accumulates. With
     * a batched policy deltas add up, for example +3, then -2, then -1 reaches 0 and runs
     * processPending under the lock.
     */
    void updatePendingCount(Integer pendingCount) {
        SdkLog.verbose(LOG_TAG, STRINGS[2] + pendingCount);

        if (!sdkConfig.getSendPolicy().isBatched()) {
            sender.call(STRINGS[4], pendingCount);
            if (BaseEvent.debugFlag == 0) {
                return;
            }
        }
        this.pendingCount += pendingCount.intValue();
        SdkLog.verbose(LOG_TAG, STRINGS[3] + this.pendingCount);

        if (this.pendingCount == 0) {
            synchronized (this) {
                enrollmentManager.processPending();
            }
        }
    }

    /**
     * Registers a RegistryCallback bound to this manager with the given registry.
     */
    public void registerListener(CallbackRegistry listener) {
        listener.register(new RegistryCallback(this));
    }

    /**
     * Hands the events straight to the session cache, without taking the lock.
     */
    public void addEvents(List<BaseEvent> events) {
        if (isShutdown) return;
        sessionCache.storeEvents(events);
    }

    public void discardEvents(List<BaseEvent> events) {
        if (isShutdown) return;
        sessionCache.dropEvents(events);
    }

    /// Gets the variable with the specified key, or null if there is no enrolled variant with
    /// that key.
    public Variable getVariable(String key) {
        if (isShutdown) return null;
        Long idToNotify = null;
        try {
            Variable result;
            synchronized (this) {
                ExperimentSnapshot config = getTestConfig();
                if (config != null) {
                    idToNotify = config.getTestIdsByVariable().get(key);
                    result = config.getActiveVariables().get(key);
                    if (result != null) {
                        return result;
                    }
                    result = config.getInactiveVariables().get(key);
                    if (result != null) {
                        if (result instanceof GroupVariable) {
                            SdkLog.notice(LOG_TAG, STRINGS[66] + Formatter.quote(key) + STRINGS[65]);
                            if (BaseEvent.debugFlag == 0) {
                                return result;
                            }
                        }
                        SdkLog.notice(LOG_TAG, STRINGS[68] + Formatter.quote(key) + STRINGS[67]);
                    }
                    return result;
                }
                result = null;
            }
            return result;
        } finally {
            if (idToNotify != null)
                notifyTestChanged(idToNotify);
        }

    }

    /**
     * Calls onTestAccessed on each registered event listener with the test id.
     */
    private void notifyTestChanged(long idToNotify) {
        int debugFlag = BaseEvent.debugFlag;
        for (EventListener listener : eventListeners) {
            listener.onTestAccessed(idToNotify);
            if (debugFlag != 0) {
                break;
            }
        }
    }

    /**
     * Calls onEvent on each event listener with the same name, style and parameter map that is
     * recorded.
     */
    private void notifyEvent(String eventName, EventStyle style, Map<String, Object> parameters) {
        int debugFlag = BaseEvent.debugFlag;
        for (EventListener listener : eventListeners) {
            listener.onEvent(eventName, style, parameters);
            if (debugFlag != 0) {
                break;
            }
        }
    }

    /**
     * Reads the run listeners and the variant under the lock, reports the enrollment through
     * reportEnrollment only when resume is true, then posts both callbacks to the main thread
     * outside the lock. Returns early with no config or when the stored run is not an
     * AbExperiment.
     */
    private void logEnrollment(Long id, boolean resume) {
        Apptimize.OnExperimentRunListener experimentRunListener = null;
        Apptimize.OnTestRunListener callback = null;
        TestVariant testInfo = null;

        // set up data for triggering callbacks
        synchronized (this) {
            ExperimentSnapshot config = getTestConfig();

            if (config == null) {
                return;
            }

            experimentRunListener = this.experimentRunListener;
            callback = this.testRunListener;

            // Uses the config's stored run, whereas getTestById prefers the EnrollmentManager's
            // last run.
            ExperimentConfig enrollment = config.getStoredRun().getExperiment();

            if (enrollment instanceof AbExperiment) {
                AbExperiment experiment = (AbExperiment) enrollment;

                testInfo = experiment.getVariant(id);
                if (resume) {
                    reportEnrollment(testInfo);
                }
                if (BaseEvent.debugFlag != 0) {
                    testInfo = null;
                }
            }
        }

        if (testInfo == null) {
            return;
        }

        TraceLogger.logMessage(STRINGS[7] + resume + STRINGS[6] +
                (experimentRunListener != null ? STRINGS[8] : STRINGS[5]) + " "
                + testInfo.getTestId() + "" + testInfo.getTestName() + "" + testInfo.getVariantName());

        if (experimentRunListener != null) {
            DeviceUtils.runOnMainThread(new ExperimentRunNotifier(this,
                    experimentRunListener, testInfo, resume));
        }

        if (callback != null) {
            // The test info is built only when a test-run listener exists, since it reads
            // persistence and the config store.
            final ApptimizeTestInfo info = createTestInfo(testInfo);
            DeviceUtils.runOnMainThread(new TestRunNotifier(this, callback, info, resume));
        }
    }

    /**
     * Only keys whose variable is active enroll. markEnrolled gives the resume flag and
     * logEnrollment runs on every call, but counting, cache recording, the enrollment attribute
     * and the flush happen only the first time a test is added to activeTestIds this session.
     */
    public synchronized void enroll(String key) {
        if (isShutdown) return;
        ExperimentSnapshot config = getTestConfig();

        if (config == null) {
            return;
        }

        Long id = config.getTestIdsByVariable().get(key);

        if (id == null) {
            return;
        }

        TestVariant variant = getTestById(id);

        if (variant == null) {
            return;
        }

        if (config.getActiveVariables().containsKey(key)) {

            boolean resume = persistence.markEnrolled(id, variant.getVariantId());

            logEnrollment(id, resume);

            // See if we're active or not
            if (!activeTestIds.add(id)) {
                // already enrolled, do nothing
                return;
            }
            if (TraceLogger.sharedInstance != null) {
                TraceLogger.logMessage(STRINGS[60] + id + "" + variant.getTestName() + "" + variant.getVariantName());
            }

            counters.countEnrollment(id);

            sessionCache.recordEnrollment(getTestKey(id));

            trackEnrollment(id);

            tracker.scheduleFlush();
        }
    }

    /**
     * Prefers the EnrollmentManager's last run and falls back to the stored run of the current
     * config; returns null when neither exists or the experiment is not an AbExperiment.
     */
    private TestVariant getTestById(long id) {
        RunState enrollment = enrollmentManager.getLastRun();

        if (enrollment == null) {
            enrollment = getTestConfig().getStoredRun();
            if (enrollment == null) {
                return null;
            }
        }


        ExperimentConfig experiment = enrollment.getExperiment();

        if (!(experiment instanceof AbExperiment)) {
            return null;
        }

        AbExperiment abExperiment = (AbExperiment) experiment;

        return abExperiment.getVariant(id);
    }

    /**
     * An unknown id still yields a key, with -1 for cycle and variant; for example, id 42 with no
     * variant gives (42, -1, -1).
     */
    private EnrollmentKey getTestKey(long id) {
        TestVariant test = getTestById(id);

        if (test == null) {
            return new EnrollmentKey(id, -1L, -1L);
        }

        return new EnrollmentKey(test.getTestId(), test.getCycle(), test.getVariantId());
    }

    /**
     * Records the variant id as an ENROLLMENT attribute under two keys, one from the test id and
     * one from the alias, each combined with the cycle. It writes when either key is missing and
     * skips placeholder variant -1.
     */
    private void trackEnrollment(long id) {
        TestVariant test = getTestById(id);

        if (test == null) {
            return;
        }

        if (test.getVariantId() == -1) {
            return;
        }

        // Same id-and-cycle construction as the key createTestInfo reads to report test runs; the
        // two must stay in step.
        String configKey = "" +  id + "" + test.getCycle();
        String aliasedKey = "" + test.getAlias() + "" + test.getCycle();

        if (configStore.get(AttributeType.ENROLLMENT, configKey) == null ||
                configStore.get(AttributeType.ENROLLMENT, aliasedKey) == null) {
            SdkLog.debug(LOG_TAG, STRINGS[22] + configKey +
                    STRINGS[21] + aliasedKey +
                    STRINGS[20] + String.valueOf(test.getVariantId()));
            // setAttributes returns before notifyPendingChange for ENROLLMENT, so these writes do
            // not start another enrollment refresh.
            setAttribute(AttributeType.ENROLLMENT, configKey, new Integer(test.getVariantId()));
            setAttribute(AttributeType.ENROLLMENT, aliasedKey, new Integer(test.getVariantId()));
            if (BaseEvent.debugFlag != 0) {
                SdkLog.debug(LOG_TAG, STRINGS[19]);
            }
        } else {
            SdkLog.debug(LOG_TAG, STRINGS[19]);
        }
    }

    /**
     * A test already in activeTestIds is only re-logged with resume false, and only if it is still
     * enrolled; that early return sits outside the try, so no access notification fires. Otherwise
     * the enrollment is counted even for ids not currently enrolled, and the finally block reports
     * access even if a later step throws.
     */
    public void enrollTestById(long id) {
        if (isShutdown) {
            EnrollmentTrace.log(STRINGS[52] + id);
            return;
        }
        EnrollmentTrace.log(STRINGS[55] + id);

        synchronized (this) {
            if (!activeTestIds.add(id)) {
                EnrollmentTrace.logValue(STRINGS[53], id);
                if (getTestIds().contains(id)) {
                    EnrollmentTrace.logValue(STRINGS[54], id);
                    logEnrollment(id, false);
                }
                return;
            }
        }

        try {
            synchronized (this) {
                counters.countEnrollment(id);

                // Only tests in the EnrollmentManager's enrolled set are recorded in the cache,
                // marked in persistence and written as enrollment attributes.
                if (getTestIds().contains(id)) {
                    EnrollmentTrace.logValue(STRINGS[51], id);
                    sessionCache.recordEnrollment(getTestKey(id));

                    TestVariant test = getTestById(id);

                    boolean resume = false;
                    if (test != null) {
                        resume = persistence.markEnrolled(id, test.getVariantId());
                    }
                    logEnrollment(id, resume);
                    trackEnrollment(id);
                }

                tracker.scheduleFlush();
            }
        }
        finally {
            notifyTestChanged(id);
        }
    }

    /**
     * Adds value to the named counter and records an event whose single parameter is that value.
     */
    public void trackMetric(String name, double value) {
        if (isShutdown) return;
        synchronized (this) {
            counters.increment(name, value);

            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put(STRINGS[23], value);
            sessionCache.appendEvent(name, EventStyle.DEFAULT, parameters);

            notifyEvent(name, EventStyle.DEFAULT, parameters);

            tracker.scheduleFlush();
        }
    }

    /**
     * Counts one occurrence and records the event with an empty parameter map.
     */
    public void trackEvent(String name) {
        if (isShutdown) return;
        synchronized (this) {
            counters.increment(name, 1.0);

            Map<String, Object> parameters = new HashMap<String, Object>();

            sessionCache.appendEvent(name, EventStyle.DEFAULT, parameters);

            notifyEvent(name, EventStyle.DEFAULT, parameters);

            tracker.scheduleFlush();
        }
    }

    /**
     * Listeners hear the event before the lock is taken. SILENT and INTERNAL events are still
     * appended to the session cache but never change counters.
     */
    public void trackEventWithParams(String name,
                                     EventStyle style,
                                     Map<String, Object> parameters) {
        if (isShutdown) return;
        if (TraceLogger.sharedInstance != null) {
            TraceLogger.logMessage(STRINGS[59] + style + STRINGS[58] + (name == null ? STRINGS[56] : name) + "");
        }

        // The null check runs after trace logging, so a null name is still traced before the
        // exception is thrown.
        if (name == null) {
            throw new NullPointerException(STRINGS[57]);
        }

        notifyEvent(name, style, parameters);

        synchronized (this) {
            if (style != EventStyle.SILENT && style != EventStyle.INTERNAL) {
                // Counter key is the style's prefix plus the derived event name, so AD and MESSAGE
                // events are counted under names built from their parameters.
                counters.increment(
                        style.getV3Prefix() +
                                getEventName(name, style, parameters), 1.0);
            }


            sessionCache.appendEvent(name,
                    style,
                    parameters);


            tracker.scheduleFlush();
        }
    }

    /**
     * For AD and MESSAGE styles, builds a name from parameter values found under fixed keys,
     * inserting a separator only when the name built so far is nonempty; every other style returns
     * the given name unchanged.
     */
    private static String getEventName(String name, EventStyle style, Map<String, Object> parameters) {
        int debugFlag = BaseEvent.debugFlag;
        if (style == EventStyle.AD ||
                style == EventStyle.MESSAGE) {

            String messageName = "";

            if (parameters.containsKey(STRINGS[32])) {
                messageName += parameters.get(STRINGS[31]);
            }

            // The second branch is considered only when the first condition value does not match,
            // so at most one of the two conditional segments is added.
            boolean checkSecondNetwork = true;
            if (STRINGS[39].equals(parameters.get(STRINGS[37]))) {
                checkSecondNetwork = false;
                if (parameters.containsKey(STRINGS[36])) {
                    if (messageName.length() > 0) {
                        messageName += STRINGS[24];
                    }
                    messageName += parameters.get(STRINGS[25]);
                    checkSecondNetwork = debugFlag != 0;
                }
            }

            if (checkSecondNetwork && STRINGS[27].equals(parameters.get(STRINGS[30])) &&
                    parameters.containsKey(STRINGS[28])) {
                if (messageName.length() > 0) {
                    messageName += STRINGS[34];
                }

                messageName += parameters.get(STRINGS[38]);
            }

            // Without the trailing key the name built so far is returned, which may be empty.
            if (!parameters.containsKey(STRINGS[26])) {
                return messageName;
            }

            if (messageName.length() > 0) {
                messageName = messageName + STRINGS[29] + parameters.get(STRINGS[35]) + "";
                if (debugFlag == 0) {
                    return messageName;
                }
            }

            messageName += parameters.get(STRINGS[33]);
            return messageName;

        } else {
            return name;
        }
    }

    /**
     * Stores the property map under the name in the session cache and schedules a flush; counters
     * are untouched.
     */
    public void trackProperties(String name, Map<String, Object> properties) {
        if (isShutdown) return;
        synchronized (this) {
            sessionCache.recordProperties(name, properties);

            tracker.scheduleFlush();
        }
    }

    /**
     * Differs from trackEvent only in notifying listeners before taking the lock.
     */
    public void trackEventWithDefaults(String name) {
        if (isShutdown) return;
        Map<String, Object> parameters = new HashMap<String, Object>();

        notifyEvent(name, EventStyle.DEFAULT, parameters);

        synchronized (this) {
            counters.increment(name, 1.0);

            sessionCache.appendEvent(name, EventStyle.DEFAULT, parameters);

            tracker.scheduleFlush();
        }
    }

    /**
     * Uses counters.record instead of increment, so the value is stored as a number sample rather
     * than added to a running count.
     */
    public void trackNumber(String name, double value) {
        if (isShutdown) return;
        synchronized (this) {
            counters.record(name, value);

            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put(STRINGS[0], value);
            sessionCache.appendEvent(name, EventStyle.DEFAULT, parameters);

            notifyEvent(name, EventStyle.DEFAULT, parameters);

            tracker.scheduleFlush();
        }
    }

    /**
     * Inputs are collected under the lock and the network send runs outside it. Counters are
     * consumed and events marked sent only when the send returns a connection, so a failed send
     * leaves both untouched.
     */
    public void sendEvents() {
        if (isShutdown) return;
        RunState lastRun;
        Map configVersions;
        Map configTimestamps;
        CounterSnapshot newCounters;
        long seqNum;
        List events;
        List actions;

        synchronized (this) {
            lastRun = enrollmentManager.getLastRun();

            if (lastRun == null) {
                SdkLog.alert(LOG_TAG, STRINGS[49]);
                return;
            }

            newCounters = counters.snapshot();
            configVersions = configStore.getVersions();
            configTimestamps = configStore.currentAttributes();
            seqNum = counters.getSequence();
            events = sessionCache.pendingEvents();

            // The action keys come from the last run's experiment; with none there is nothing to
            // send, and the method logs and stops.
            actions = lastRun.getExperiment().getKeys();

            if (actions == null ||
                    actions.size() == 0) {
                SdkLog.alert(LOG_TAG, STRINGS[50]);
                return;
            }
        }

        HttpURLConnection connection = tracker.send(actions,
                lastRun,
                newCounters,
                configVersions,
                configTimestamps,
                seqNum,
                events, getTestConfig());

        if (connection != null) {
            // Record that the queue has been consumed
            counters.consume(newCounters);
            sessionCache.markSent(events, connection);
        }
    }

    /** The SdkConfig that the config in force yields (the interceptor chain and the StateManager hand it on). */
    @Override
    public synchronized void onConfig(SdkConfig config) {
        sdkConfig = config;
    }

    @Override
    public void record(SdkConfig config) {
        onConfig(config);
    }

    /**
     * The flag is set first so unsynchronized checks in other threads stop new work before the
     * cache, counters and tracker are stopped.
     */
    public synchronized void shutdown() {
        isShutdown = true;
        sessionCache.close();
        counters.stop();
        tracker.shutdown();
    }

    /**
     * Returns a fresh empty list after shutdown or when no config exists, otherwise the config's
     * listEvents result.
     */
    public synchronized List<Experiment> snapshot() {
        if (isShutdown) {
            return new ArrayList<Experiment>();
        }
        ExperimentSnapshot config = enrollmentManager.getCurrentConfig();

        if (config == null) {
            return new ArrayList<Experiment>();
        }

        return config.listEvents();
    }

    // Test getters
    public synchronized RunState getCurrentTest() {
        return enrollmentManager.getLastRun();
    }

    public synchronized void setUserAttributes(Map<String, Object> customAttributes) {
        setAttributes(AttributeType.CUSTOM, customAttributes);
    }

    /**
     * Wraps the single pair in a SingleEntryMap so it follows the same path as a bulk update.
     */
    public synchronized void setAttribute(AttributeType type, String key, Object value
    ) {
        setAttributes(type, new SingleEntryMap(this, key, value));
    }

    /**
     * Starts an enrollment refresh only when the store reports a change and the type is not
     * ENROLLMENT.
     */
    public synchronized void setAttributes(AttributeType type, Map<String, Object> customAttributes) {
        if (isShutdown) {
            return;
        }
        boolean changed = configStore.update(type, customAttributes);

        if (!changed ||
                type == AttributeType.ENROLLMENT) {
            return;
        }

        notifyPendingChange(STRINGS[47]);
    }

    public synchronized void refreshAttribute(AttributeType type) {
        refreshAttributes(Arrays.asList(new AttributeType[]{type}));
    }

    /**
     * Reloads each listed type, then requests a refresh whether or not any reload changed
     * anything.
     */
    public synchronized void refreshAttributes(List<AttributeType> types) {
        int debugFlag = BaseEvent.debugFlag;
        if (isShutdown) return;
        for (AttributeType type : types) {
            configStore.reload(type);
            if (debugFlag != 0) {
                break;
            }
        }
        notifyPendingChange(STRINGS[16]);
    }

    /**
     * Does nothing until a run exists and it is an AbExperiment; otherwise it refreshes with empty
     * maps and a callback that carries the reason.
     */
    private synchronized void notifyPendingChange(final String reason) {
        RunState run = enrollmentManager.getLastRun();

        if (run == null) {
            return;
        } else if (!(run.getExperiment() instanceof AbExperiment)) {
            return;
        }

        refreshEnrollmentsWith(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(),
                new PendingChangeCallback(this, reason));
    }

    /**
     * Looks up a class by name and two of its methods reflectively. A missing class leaves both
     * handles null and logs at info; a missing method logs a warning and can leave only the first
     * handle set.
     */
    private synchronized void loadTrackingMethods() {
        try {
            Class clazz = Class.forName(STRINGS[41]);
            trackEventMethod = clazz.getDeclaredMethod(STRINGS[42], String.class, Map.class);
            setTestsMethod = clazz.getDeclaredMethod(STRINGS[40], String.class, String[].class);
            SdkLog.info(LOG_TAG, STRINGS[45]);
        } catch (ClassNotFoundException e) {
            SdkLog.info(LOG_TAG, STRINGS[43]);
        } catch (NoSuchMethodException e) {
            SdkLog.warn(LOG_TAG, STRINGS[44]);
        }
    }

    /**
     * Invokes the looked-up methods with a null receiver, first with the variant's names, then
     * with the participated tests. Only IllegalAccessException and InvocationTargetException are
     * caught and logged; other exceptions propagate to the caller.
     */
    public synchronized void reportEnrollment(TestVariant variant) {
        int debugFlag = BaseEvent.debugFlag;

        if (trackEventMethod == null || setTestsMethod == null
                || !trackEnrollments) return;
        try
        {
            // Track this test enrollment
            String eventName = STRINGS[15];
            String testName = variant.getTestName();
            String variantName = variant.getVariantName();

            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put(STRINGS[14], variant.getTestName());
            properties.put(STRINGS[10], variant.getVariantName());
            properties.put(STRINGS[11], testName + "" + variantName);

            trackEventMethod.invoke(null, eventName, properties);

            // Built after the first call, so the list reflects enrollments at that moment, and
            // only tests with userHasParticipated are included.
            Map<String, ApptimizeTestInfo> enrolledTests = getTestInfos();

            List<String> messages = new ArrayList<String>();
            for (String key: enrolledTests.keySet()) {
                ApptimizeTestInfo test = enrolledTests.get(key);
                if (test.userHasParticipated()) {
                    messages.add(test.getTestName() +
                            "" + test.getEnrolledVariantName());
                }
                if (debugFlag != 0) {
                    break;
                }
            }

            setTestsMethod.invoke(null, eventName,
                    messages.toArray(new String[messages.size()]));
        } catch (IllegalAccessException e) {
            SdkLog.warn(LOG_TAG, STRINGS[13]);
        } catch (InvocationTargetException e) {
            SdkLog.warn(LOG_TAG, STRINGS[12]);
        }
    }

    /**
     * Converts the millisecond download time and any stored enrollment time to Dates, leaving
     * either null when absent. Enrollment run count is read from the ENROLLMENT attribute
     * trackEnrollment writes and defaults to 0.
     */
    private ApptimizeTestInfo createTestInfo(TestVariant testInfo) {
        Long testId = testInfo.getTestId();

        Date downloadedDate = null;
        if (testInfo.getDownloadTime() != null) {
            downloadedDate = new Date(testInfo.getDownloadTime().longValue());
        }
        Date startedDate = null;

        Map enrollmentDates = persistence.getEnrollmentDates();

        if (enrollmentDates.containsKey(testId)) {
            startedDate = new Date(((Long) enrollmentDates.get(testId)).longValue());
        }

        String testKey = "" + testId + "" + testInfo.getCycle();
        Integer testRuns = (Integer) configStore.get(AttributeType.ENROLLMENT, testKey);

        if (testRuns == null) {
            testRuns = 0;
        }

        return new ApptimizeTestInfo(testInfo.getTestName(),
                testInfo.getAlias(),
                testInfo.getDetail(),
                testInfo.getVariantName(),
                testId,
                downloadedDate,
                startedDate,
                persistence.getParticipation(testId.longValue()),
                testInfo.getCycle(),
                testInfo.getVariantId(),
                testRuns,
                getUserId(),
                getCustomerUserId());
    }

    /**
     * Keyed by test name, so two enrolled tests with the same name keep only the later one; ids
     * with no variant in the current experiment are logged and skipped.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        int debugFlag = BaseEvent.debugFlag;
        Map<String, ApptimizeTestInfo> testInfos = new HashMap<String, ApptimizeTestInfo>();

        RunState lastRun = enrollmentManager.getLastRun();
        if (lastRun == null) {
            return Collections.unmodifiableMap(testInfos);
        }

        ExperimentConfig experiment = lastRun.getExperiment();

        if (!(experiment instanceof AbExperiment)) {
            return Collections.unmodifiableMap(testInfos);
        }

        AbExperiment abExperiment = (AbExperiment) experiment;

        for (Long id : getTestIds()) {
            TestVariant testInfo = abExperiment.getVariant(id);

            if (testInfo == null) {
                SdkLog.warn(LOG_TAG, STRINGS[17] + id + STRINGS[18]);
                if (debugFlag == 0) {
                    continue;
                }
            }

            testInfos.put(testInfo.getTestName(),
                    createTestInfo(testInfo));
            if (debugFlag != 0) {
                break;
            }
        }

        return Collections.unmodifiableMap(testInfos);
    }

    /**
     * Covers every variant of the current AbExperiment, enrolled or not, keyed by test id so a
     * repeated id keeps the later entry; each inner map is read-only.
     */
    public synchronized Map<Long, Map<String, Object>> getTestDetails() {
        int debugFlag = BaseEvent.debugFlag;
        Map<Long, Map<String, Object>> details = new HashMap<Long, Map<String, Object>>();

        RunState lastRun = enrollmentManager.getLastRun();

        if (lastRun == null) {
            return Collections.unmodifiableMap(details);
        }

        ExperimentConfig experiment = lastRun.getExperiment();

        if (!(experiment instanceof AbExperiment)) {
            return Collections.unmodifiableMap(details);
        }

        AbExperiment abExperiment = (AbExperiment) experiment;

        for (TestVariant test : abExperiment.getVariants()) {
            Map<String, Object> enrollmentDetails = new HashMap<String, Object>();
            enrollmentDetails.put(STRINGS[62], test.getTestId());
            enrollmentDetails.put(STRINGS[63], test.getVariantName());
            enrollmentDetails.put(STRINGS[64], test.getAlias());
            enrollmentDetails.put(STRINGS[61], test.getTestName());
            details.put(
                    test.getTestId(),
                    Collections.unmodifiableMap(enrollmentDetails));
            if (debugFlag != 0) {
                break;
            }
        }

        return Collections.unmodifiableMap(details);
    }

    /// Updates the userId that tests are running under.
    public synchronized void setUserId(String uniqueUserId) {
        if (!AgentInfo.equal(userId, uniqueUserId)) {
            // Unenroll
            unenrollAll(enrollmentManager.getCurrentConfig());
            // Update state
            userId = uniqueUserId;
            sessionCache.assignUserId(userId);
            enrollmentManager.updateUserId(userId);
            // Reenroll
            refreshAttributes(Arrays.asList(new AttributeType[]{
                    AttributeType.CUSTOM,
                    AttributeType.USER_PROFILE,
                    AttributeType.USER_SEGMENT,
                    AttributeType.USER_HISTORY,
                    AttributeType.USER_COHORT}));
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) {
        testRunListener = listener;
    }

    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
    }

    public synchronized void addExperimentsProcessedListener(
            Apptimize.OnExperimentsProcessedListener listener) {
        experimentsProcessedListeners.add(listener);
    }

    public synchronized void removeExperimentsProcessedListener(
            Apptimize.OnExperimentsProcessedListener listener) {
        experimentsProcessedListeners.remove(listener);
    }

    /**
     * Reads the enrolled ids from the EnrollmentManager each time; nothing is cached here.
     */
    final synchronized Set<Long> getTestIds() {
        return enrollmentManager.getEnrolledTestIds();
    }

    public synchronized AttributeProvider getAttributeProvider() {
        return attributeProvider;
    }

    public synchronized ExperimentSnapshot getTestConfig() {
        return enrollmentManager.getCurrentConfig();
    }

    /** ScreenTracker lets go of the paths of a screen part that is gone; no state is kept per path here. */
    void detachPaths(List<AttributeMap> paths) {
    }

    void disposePaths(List<AttributeMap> paths) {
    }

    /**
     * Read-only view over the store's current attributes.
     */
    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(configStore.currentAttributes());
    }

    public synchronized Map<String, Object> getDefaultAttributes() {
        return configStore.defaults();
    }

    public synchronized Map<String, Object> getAttributesFor(final StoreType storeType) {
        return configStore.getFor(storeType);
    }

    public synchronized Map<String, Object> getAttributesOf(final AttributeType attributeType) {
        return configStore.getOf(attributeType);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(featureFlags.flagMap());
    }

    public synchronized Map<String, Set<String>> getFlagSets() {
        return Collections.unmodifiableMap(flagSets.flagSetMap());

    }

    public synchronized List<Map<String, Object>> getUserDataList() {
        return Collections.unmodifiableList(attributeStore.userData());
    }

    /**
     * Returns the attributes of the given type held by the store.
     */
    public static Map<String, Object> getAttributesFromStore(ConfigStore store, AttributeType type) {
        return store.getOf(type);
    }
}
