package com.apptimize;

/** One thread's nesting depth for ThreadDepthCounter. */
class ThreadDepthState {
    /**
     * Starts at zero; within this class only the static accessors touch it.
     */
    private int depth;

    static int getDepth(ThreadDepthState state) {
        return state.depth;
    }

    static void setDepth(ThreadDepthState state, int depth) {
        state.depth = depth;
    }
}
