package com.apptimize;

class NodeHideTask extends DebugSettings
{

    NodeHideTask(NodeOwner2 nodeowner2, EventSink eventsink)
    {
        super();
        owner = nodeowner2;
        node = eventsink;
    }

    @Override
    public void run()
    {
        node.reset();
    }

    final NodeOwner2 owner;
    final EventSink node;
}
