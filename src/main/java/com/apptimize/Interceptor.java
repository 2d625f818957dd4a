package com.apptimize;

/** Sees each config StateManager applies, then runs the continuation. */
interface Interceptor {
    /** A new config is applied: act on it, then run next. */
    void interceptAction(Config2 config, DebugSettings next);

    /** A stored config is applied again: run next, acting only on what is at hand. */
    void interceptPassthrough(Config2 config, DebugSettings next);
}
