/*
 * Wraps a Config2 parsed from server JSON in the envelope. parse is the only way to build one, and
 * getDefinition returns the payload.
 */
package com.apptimize;

import org.json.JSONObject;

/** A config as the server sends it. */
class ServerConfig extends ConfigEnvelope {
    private ServerConfig(Config2 definition) {
        super(definition);
    }

    static ServerConfig parse(JSONObject json, ClientContext context) {
        return new ServerConfig(Config2.parse(json, context));
    }

    Config2 getDefinition() {
        return getPayload();
    }
}
