package com.apptimize;

/** The session, as the first of the enrollment engine's value sources. */
class SessionInfoSource {
    /**
     * Holds the live SessionInfo, so changes to the user id show through.
     */
    final SessionInfo sessionInfo;

    SessionInfoSource(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }
}
