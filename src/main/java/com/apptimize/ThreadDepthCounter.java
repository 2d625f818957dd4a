package com.apptimize;

public class ThreadDepthCounter {
    private ThreadLocal<ThreadDepthState> depthCounter = new DepthInitializer(this);

    public void increment() {
        ThreadDepthState that = this.depthCounter.get();
        ThreadDepthState.setDepth(that, ThreadDepthState.getDepth(that) + 1);
    }

    public void decrement() {
        ThreadDepthState that = (ThreadDepthState)this.depthCounter.get();
        ThreadDepthState.setDepth(that, ThreadDepthState.getDepth(that) - 1);
    }

    public int getDepth() {
        ThreadDepthState that = (ThreadDepthState)this.depthCounter.get();
        return ThreadDepthState.getDepth(that);
    }
}
