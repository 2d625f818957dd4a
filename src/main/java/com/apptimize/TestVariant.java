package com.apptimize;

/** A test the user can be enrolled in, as the enrollment engine reports it. */
interface TestVariant {
    Long getTestId();

    String getTestName();

    String getVariantName();

    String getAlias();

    String getDetail();

    int getVariantId();

    long getCycle();

    /**
     * Boxed like getTestId, so implementations may return null here.
     */
    Long getDownloadTime();
}
