package com.apptimize;

/** Wraps the config in force (ServerConfig from the server, StoredState from storage). */
class ConfigEnvelope {
    /**
     * Fixed at construction; another config needs another envelope.
     */
    private final Config2 payload;

    ConfigEnvelope(Config2 payload) {
        this.payload = payload;
    }

    Config2 getPayload() {
        return payload;
    }
}
