package com.apptimize;

// Where the attribute hooks write the attributes they capture.
class AttributeOwner {
    /**
     * The manager that receives every attribute these hooks capture.
     */
    final ExperimentManager sink;

    AttributeOwner(ExperimentManager sink) {
        this.sink = sink;
    }
}
