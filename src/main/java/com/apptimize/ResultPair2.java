package com.apptimize;

/** Two texts read by the watchdog: the main thread's stack and the other threads' stacks. */
class ResultPair2 {
    final String mainStack;
    /**
     * Empty when the main thread is the only live thread.
     */
    final String otherStacks;

    ResultPair2(String mainStack, String otherStacks) {
        this.mainStack = mainStack;
        this.otherStacks = otherStacks;
    }
}
