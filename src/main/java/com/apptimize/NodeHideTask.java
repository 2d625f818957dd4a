/*
 * Task that calls reset on the EventSink given at construction when it is run.
 */
package com.apptimize;

class NodeHideTask extends DebugSettings
{

    NodeHideTask(NodeOwner2 owner, EventSink node)
    {
        super();
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run()
    {
        node.reset();
    }

    final NodeOwner2 owner;
    final EventSink node;
}
