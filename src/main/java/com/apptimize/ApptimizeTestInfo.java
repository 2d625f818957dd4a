/*
 * Holds a fixed record of one test enrollment. The package-private constructor sets the names,
 * ids, dates, participation flag, cycle, run count and user ids once, and the getters read them
 * back.
 */
package com.apptimize;

import java.util.Date;

/** What the app can learn about a test the user is enrolled in. */
public class ApptimizeTestInfo {
    private final String testName;
    private final String alias;
    private final String detail;
    private final String variantName;
    /**
     * Boxed, so it may hold null, unlike the primitive variantId and cycle.
     */
    private final Long testId;
    private final Date downloadedDate;
    private final Date startedDate;
    private final boolean participated;
    private final long cycle;
    private final int variantId;
    private final Integer runs;
    private final String userId;
    private final String customerUserId;

    /**
     * Values are stored exactly as given, with no null checks, so any getter for an object field
     * may return null.
     */
    ApptimizeTestInfo(String testName, String alias, String detail, String variantName, Long testId, Date downloadedDate,
                      Date startedDate, boolean participated, long cycle, int variantId, Integer runs, String userId,
                      String customerUserId) {
        this.testName = testName;
        this.alias = alias;
        this.detail = detail;
        this.variantName = variantName;
        this.testId = testId;
        // The Date instances are kept and returned as they are, and Date is mutable, so a caller
        // that changes one changes what this object reports.
        this.downloadedDate = downloadedDate;
        this.startedDate = startedDate;
        this.participated = participated;
        this.cycle = cycle;
        this.variantId = variantId;
        this.runs = runs;
        this.userId = userId;
        this.customerUserId = customerUserId;
    }

    public String getTestName() { return testName; }
    public String getAlias() { return alias; }
    public String getDetail() { return detail; }
    public String getEnrolledVariantName() { return variantName; }
    public Long getTestId() { return testId; }
    public Date getTestDownloadedDate() { return downloadedDate; }
    public Date getTestStartedDate() { return startedDate; }
    public boolean userHasParticipated() { return participated; }
    public long getCycle() { return cycle; }
    public int getEnrolledVariantId() { return variantId; }
    public Integer getRuns() { return runs; }
    public String getUserId() { return userId; }
    public String getCustomerUserId() { return customerUserId; }

    @Override
    public String toString() {
        // Shows only the test and variant names. For example, test "checkout" in variant "blue"
        // prints checkout=blue, and a null name prints as null.
        return testName + "=" + variantName;
    }
}
