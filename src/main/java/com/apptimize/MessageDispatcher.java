/*
 * Implements MessageListener on a Handler bound to the main looper and passes each dashboard
 * command on to ScreenTracker. refresh asks for a forced refresh, and actions and style changes go
 * through the tracker's executor. Selection, request, query and event commands only schedule a new
 * report.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** ScreenTracker's side of the dashboard link: runs the forwarded commands on the main thread. */
class MessageDispatcher extends Handler implements MessageListener {
    final ScreenTracker tracker;

    MessageDispatcher(ScreenTracker tracker) {
        super(Looper.getMainLooper());
        this.tracker = tracker;
    }

    @Override
    public void refresh() {
        tracker.postRefresh(true);
    }

    @Override
    public void handleAction(JSONObject command) {
        tracker.executor.post(new MessageDispatchTask2(this, command));
    }

    @Override
    public void handleSelection(JSONObject command) {
        // The command's content is not read; each of these four kinds just asks the reporter for a
        // fresh report.
        tracker.reporter.scheduleReport();
    }

    @Override
    public void handleRequest(JSONObject command) {
        tracker.reporter.scheduleReport();
    }

    @Override
    public void handleQuery(JSONObject command) {
        tracker.reporter.scheduleReport();
    }

    @Override
    public void handleEvent(JSONObject command) {
        tracker.reporter.scheduleReport();
    }

    @Override
    public void applyChanges(final JSONObject command) {
        // The callback gets an activity from the executor; a null activity leaves the change
        // unapplied.
        tracker.executor.execute(new StyleCallback() {
            @Override
            public void onActivityStyled(android.app.Activity activity) {
                if (activity != null) tracker.applyServerConfig(activity, command);
            }
        });
    }
}
