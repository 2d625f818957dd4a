/*
 * Keeps records in two places. Builders passed to add go to the pending-entry controller through
 * AddEntryTask, while built BaseEvents wait in a list until markSent removes them. startSession
 * marks SessionInfo ready and releases entries waiting on the controller. endSession records a GAP
 * spanning the session before marking it not ready. Once closed, builders are ignored, but events
 * can still be stored.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The session's event records, kept until they are sent. Records are built with the event builders. */
class SessionCache {
    final SessionInfo state;
    final EntryStoreController pendingEntries = new EntryStoreController(this);
    private final List<BaseEvent> events = new ArrayList<>();
    /**
     * Set by any store with immediate true and cleared only by markSent; it tells hasPendingData
     * that a send is due.
     */
    private boolean urgent;
    private boolean closed;
    private long sessionStart;

    SessionCache(SessionInfo state) {
        this.state = state;
    }

    private synchronized void add(BaseBuilder builder, FlushMode mode) {
        // After close, builders are dropped without any log.
        if (!closed) new AddEntryTask(pendingEntries, builder, mode).run();
    }

    synchronized void store(BaseEvent event, boolean immediate) {
        events.add(event);
        urgent |= immediate;
    }

    synchronized void startSession() {
        // A second start while a session runs does nothing, so sessionStart keeps the first start
        // time.
        if (state.isReady()) return;
        state.startSession();
        sessionStart = System.currentTimeMillis();
        pendingEntries.releaseWaiters();
    }

    synchronized void startSession(int index, Set<Long> testIds, List<EnrollmentKey> enrollments) {
        startSession();
        add(new SetListBuilder(EventType.ENROLLMENTS).withIds(testIds).withEntries(enrollments).withOffset(index),
                FlushMode.IMMEDIATE);
    }

    synchronized void endSession() {
        if (!state.isReady()) return;
        // A session started at 1000 ms and ended at 5000 ms gives a GAP record from 1000 to 5000.
        // The record is added before the state ends.
        add(new TimedBuilder(EventType.GAP).withStart(sessionStart).withEnd(System.currentTimeMillis()), FlushMode.DEFERRED);
        state.endSession();
    }

    /**
     * Not synchronized itself; add takes the lock. Like the other record methods, it adds no
     * record after close.
     */
    void recordEnrollments(Set<Long> testIds, List<EnrollmentKey> enrollments) {
        add(new SetListBuilder(EventType.ENROLLMENTS).withIds(testIds).withEntries(enrollments), FlushMode.IMMEDIATE);
    }

    void recordEnrollment(EnrollmentKey enrollment) {
        add(new TargetBuilder(EventType.ENROLLMENT).withTarget(enrollment), FlushMode.IMMEDIATE);
    }

    void appendEvent(String name, EventStyle style, Map<String, Object> parameters) {
        add(new TitledBuilder(EventType.EVENT).withTitle(name).withOptions(style).withExtras(parameters), FlushMode.DEFERRED);
    }

    void recordProperties(String name, Map<String, Object> properties) {
        add(MapRecord.newBuilder().withName(name).withParams(properties), FlushMode.DEFERRED);
    }

    void assignUserId(String userId) {
        add(new SimpleNamedBuilder(EventType.USER_ID_CHANGE).withLabel(userId), FlushMode.IMMEDIATE);
    }

    synchronized boolean hasPendingData() {
        // Both must hold: events without an urgent store, or an urgent flag with an empty list,
        // report nothing due.
        return urgent && !events.isEmpty();
    }

    synchronized void storeEvents(List<BaseEvent> records) {
        events.addAll(records);
    }

    synchronized void dropEvents(List<BaseEvent> records) {
        events.removeAll(records);
    }

    synchronized List<BaseEvent> pendingEvents() {
        // Returns a copy, so the caller can iterate while other threads add or remove events.
        return new ArrayList<>(events);
    }

    synchronized void markSent(List<BaseEvent> sent, HttpURLConnection connection) {
        Logger.debug(ExperimentManager.LOG_TAG, "sent " + sent.size() + " records to " + connection.getURL());
        // Removal uses equals, so events stored after the caller's snapshot stay in the list.
        // urgent is cleared whatever remains.
        events.removeAll(sent);
        urgent = false;
    }

    synchronized void close() {
        closed = true;
    }
}
