package com.apptimize;

class AdapterViewTask extends DebugSettings
{

    AdapterViewTask(NodeOwner5 nodeowner5, AdapterViewNode adapterviewnode)
    {
        super();
        owner = nodeowner5;
        adapterViewNode = adapterviewnode;
    }

    @Override
    public void run()
    {
        adapterViewNode.pause();
    }

    final NodeOwner5 owner;
    final AdapterViewNode adapterViewNode;
}
