package com.apptimize;

public class ResultAdapter implements ContextProvider {
    final ExperimentManager outer;

    public ResultAdapter(ExperimentManager outer) {
        this.outer = outer;
    }

    @Override
    public EvaluationContext getContext() {
        return this.outer.createSnapshot();
    }
}
