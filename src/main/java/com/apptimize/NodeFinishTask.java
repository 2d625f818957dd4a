package com.apptimize;

class NodeFinishTask extends DebugSettings
{

    NodeFinishTask(NodeOwner3 nodeowner3, EventSink eventsink)
    {
        super();
        owner = nodeowner3;
        node = eventsink;
    }

    @Override
    public void run()
    {
        node.release();
    }

    final NodeOwner3 owner;
    final EventSink node;
}
