package com.apptimize;

import java.util.Arrays;

/** Payload of the SYNC event: another process changed a channel at a version this one did not expect. */
class SyncTask {
    final ServiceHandler service;
    final String filter;
    final String key;
    final Object[] arguments;
    /**
     * originalVersion is the version this process expected; eventVersion is the one seen in the
     * event.
     */
    final long originalVersion;
    final long eventVersion;

    SyncTask(ServiceHandler service, String filter, String key, Object[] arguments, long originalVersion, long eventVersion) {
        this.service = service;
        this.filter = filter;
        this.key = key;
        this.arguments = arguments;
        this.originalVersion = originalVersion;
        this.eventVersion = eventVersion;
    }

    @Override
    public String toString() {
        // For logs, e.g. "f k[a, b] 3 -> 5". null arguments print as "null".
        return filter + " " + key + Arrays.toString(arguments) + " " + originalVersion + " -> " + eventVersion;
    }
}
