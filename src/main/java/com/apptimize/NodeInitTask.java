/*
 * Task that calls pause on the EventSink given at construction when it is run.
 */
package com.apptimize;

class NodeInitTask extends DebugSettings
{

    NodeInitTask(NodeOwner owner, EventSink node)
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

    final NodeOwner owner;
    final EventSink node;
}
