package com.apptimize;

/** Gives each thread of a ThreadDepthCounter its own depth, starting at 0. */
class DepthInitializer extends ThreadLocal<ThreadDepthState> {
    final ThreadDepthCounter owner;

    DepthInitializer(ThreadDepthCounter owner) {
        this.owner = owner;
    }

    @Override
    protected ThreadDepthState initialValue() {
        // Each thread gets a fresh state on first use; no state is shared between threads.
        return new ThreadDepthState();
    }
}
