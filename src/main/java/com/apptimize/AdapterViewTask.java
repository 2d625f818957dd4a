/*
 * Task whose run method pauses the AdapterViewNode supplied at construction, on whatever thread
 * executes it.
 */
package com.apptimize;

class AdapterViewTask extends DebugSettings
{

    AdapterViewTask(NodeOwner5 nodeOwner, AdapterViewNode node)
    {
        super();
        owner = nodeOwner;
        adapterViewNode = node;
    }

    @Override
    public void run()
    {
        adapterViewNode.pause();
    }

    final NodeOwner5 owner;
    final AdapterViewNode adapterViewNode;
}
