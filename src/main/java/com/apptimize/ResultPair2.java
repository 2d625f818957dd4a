package com.apptimize;

/** Two texts read by the watchdog: a, the main thread's stack; b, the other threads' stacks. */
class ResultPair2 {
    final String a;
    final String b;

    ResultPair2(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
