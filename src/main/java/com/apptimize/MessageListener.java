/*
 * Callback contract with one method per dashboard command kind; refresh takes no payload, and
 * every other method gets the command's JSON object.
 */
package com.apptimize;

import org.json.JSONObject;

/** Receives the dashboard commands that MessageHandler forwards. */
interface MessageListener {
    void refresh();

    void handleAction(JSONObject command);

    void handleSelection(JSONObject command);

    void handleRequest(JSONObject command);

    void handleQuery(JSONObject command);

    void handleEvent(JSONObject command);

    void applyChanges(JSONObject command);
}
