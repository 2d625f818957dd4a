/*
 * Task that calls release on the EventSink given at construction when it is run.
 */
package com.apptimize;

class NodeFinishTask extends DebugSettings
{

    NodeFinishTask(NodeOwner3 owner, EventSink node)
    {
        super();
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run()
    {
        node.release();
    }

    final NodeOwner3 owner;
    final EventSink node;
}
