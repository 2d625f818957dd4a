/*
 * Keeps a depth count per thread. Each thread gets its own ThreadDepthState from DepthInitializer,
 * increment and decrement change only the calling thread's value, and getDepth reads that value.
 */
package com.apptimize;

public class ThreadDepthCounter {
    private ThreadLocal<ThreadDepthState> depthCounter = new DepthInitializer(this);

    public void increment() {
        ThreadDepthState state = this.depthCounter.get();
        ThreadDepthState.setDepth(state, ThreadDepthState.getDepth(state) + 1);
    }

    public void decrement() {
        ThreadDepthState state = this.depthCounter.get();
        ThreadDepthState.setDepth(state, ThreadDepthState.getDepth(state) - 1);
    }

    public int getDepth() {
        ThreadDepthState state = this.depthCounter.get();
        return ThreadDepthState.getDepth(state);
    }
}
