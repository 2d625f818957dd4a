/*
 * Holds settings as nullable fields set once in the constructor. In DEFAULTS every value is null
 * except extras, which is an empty map. Each instance also builds its own channel registry, which
 * getSendPolicy returns. getUserInfo wraps the extras map in a new UserInfo on each call.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class SdkConfig {
    static final SdkConfig DEFAULTS = new SdkConfig(null, null, null, null, null, null, null, null,
            Collections.<String, String>emptyMap());

    final Long startTime;
    final Long endTime;
    final Long batchInterval;
    final Long lastSyncTime;
    final List<String> eventNames;
    final List<String> blockedKeys;
    final List<String> allowedKeys;
    final List<String> excludedKeys;
    final Map<String, String> extras;

    SdkConfig(Long startTime, Long endTime, Long batchInterval, Long lastSyncTime, List<String> eventNames,
              List<String> blockedKeys, List<String> allowedKeys, List<String> excludedKeys,
              Map<String, String> extras) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.batchInterval = batchInterval;
        this.lastSyncTime = lastSyncTime;
        this.eventNames = eventNames;
        this.blockedKeys = blockedKeys;
        this.allowedKeys = allowedKeys;
        this.excludedKeys = excludedKeys;
        this.extras = extras;
    }

    /**
     * Created per instance, so DEFAULTS and every other config each hold a separate registry.
     */
    ChannelRegistry channels = new ChannelRegistry(new EventDispatcher());

    // ExperimentManager: the user values, and where its pending-count calls go
    UserInfo getUserInfo() {
        return new UserInfo(extras);
    }

    /** The registry ExperimentManager's channel posts to; launch() may set the context's message bus. */
    ChannelRegistry getSendPolicy() {
        return channels;
    }
}
