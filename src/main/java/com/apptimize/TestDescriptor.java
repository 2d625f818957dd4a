package com.apptimize;

/** The variant of a code-block test: the name of the ApptimizeTest method that runs it. The variant argument is not kept. */
class TestDescriptor extends Variable {
    static final String TYPE = "codeBlock";
    private final String methodName;

    TestDescriptor(String name, String methodName, boolean usesDefaultValue, Object value, Object variant) {
        // The type is always codeBlock, and extra() reports the method name alongside the value.
        super(name, TYPE, usesDefaultValue, value);
        this.methodName = methodName;
    }

    String getMethodName() {
        return methodName;
    }

    @Override
    Object extra() {
        return methodName;
    }
}
