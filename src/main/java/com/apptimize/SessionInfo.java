/*
 * Holds the anonymous id, a changeable user id and a ready flag that is true between startSession
 * and endSession. The volatile fields let other threads see updates without locking. current
 * returns this same object.
 */
package com.apptimize;

/** The user and session the library runs under. Ready while a session runs. */
class SessionInfo {
    private final String anonymousId;
    private volatile String userId;
    private volatile boolean ready;

    SessionInfo(String anonymousId, String userId) {
        this.anonymousId = anonymousId;
        this.userId = userId;
    }

    SessionInfo current() {
        return this;
    }

    boolean isReady() {
        return ready;
    }

    void startSession() {
        ready = true;
    }

    void endSession() {
        ready = false;
    }

    String getAnonymousId() {
        return anonymousId;
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }
}
