/*
 * Deferred task that applies one JSON options message to the dispatcher's tracker when run, on
 * whichever thread executes it.
 */
package com.apptimize;

import org.json.JSONObject;

class MessageDispatchTask2 extends DebugSettings
{

    MessageDispatchTask2(MessageDispatcher owner, JSONObject message)
    {
        super();
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run()
    {
        owner.tracker.applyOptions(message);
    }

    final MessageDispatcher owner;
    final JSONObject message;
}
