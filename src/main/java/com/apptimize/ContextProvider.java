package com.apptimize;

/** Gives the context a caller works in: the evaluation context (ResultAdapter), or a channel's target (Logger2). */
interface ContextProvider {
    /**
     * Returns Object; its type depends on the implementer.
     */
    Object getContext();
}
