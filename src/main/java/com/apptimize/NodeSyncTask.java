/*
 * Task that calls pause on the EventSink given at construction when it is run.
 */
package com.apptimize;

class NodeSyncTask extends DebugSettings
{

    NodeSyncTask(NodeOwner4 owner, EventSink node)
    {
        super();
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run()
    {
        node.pause();
    }

    final NodeOwner4 owner;
    final EventSink node;
}
