/*
 * Context provider that answers each getContext call with the wrapped ExperimentManager's
 * createSnapshot result.
 */
package com.apptimize;

public class ResultAdapter implements ContextProvider {
    final ExperimentManager manager;

    public ResultAdapter(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public EvaluationContext getContext() {
        return this.manager.createSnapshot();
    }
}
