package com.apptimize;

class NodeSyncTask extends DebugSettings
{

    NodeSyncTask(NodeOwner4 nodeowner4, EventSink eventsink)
    {
        super();
        owner = nodeowner4;
        node = eventsink;
    }

    @Override
    public void run()
    {
        node.pause();
    }

    final NodeOwner4 owner;
    final EventSink node;
}
