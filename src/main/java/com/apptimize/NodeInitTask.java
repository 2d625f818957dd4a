package com.apptimize;

class NodeInitTask extends DebugSettings
{

    NodeInitTask(NodeOwner nodeowner, EventSink eventsink)
    {
        super();
        owner = nodeowner;
        node = eventsink;
    }

    @Override
    public void run()
    {
        node.pause();
    }

    final NodeOwner owner;
    final EventSink node;
}
