package com.apptimize;

/**
 * A code-block test. The app subclasses it: baseline() is the original code, and each variant is a public
 * method without arguments, named as the variant's method in the experiment config.
 */
public abstract class ApptimizeTest {
    /**
     * Abstract, so every test subclass must supply the original code path.
     */
    public abstract void baseline();
}
