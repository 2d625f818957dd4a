package com.apptimize;

/** A visitor filter: evaluates the nodes of type T it is entered with and holds the result for their children. */
abstract class Processor<T, V> {
    static boolean shortCircuit;

    private final Class<T> type;
    private V result;

    /**
     * initial is the result before any node has been entered.
     */
    Processor(Class<T> type, V initial) {
        this.type = type;
        this.result = initial;
    }

    protected abstract V evaluate(T node);

    V getResult() {
        return result;
    }

    /** Evaluates {@code node} if it is a T; returns the previous result, to be handed to {@link #exit}. */
    V enter(Object node) {
        // Nodes of other types keep the inherited result, but previous is still returned, so every
        // enter must be paired with an exit.
        V previous = result;
        if (type.isInstance(node)) {
            result = evaluate(type.cast(node));
        }
        return previous;
    }

    void exit(V previous) {
        result = previous;
    }
}
