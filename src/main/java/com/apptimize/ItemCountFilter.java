/*
 * Evaluates a CountRule to true when this processor's own result is true and the counter's cached
 * count lies in one of the rule's ranges, with min included and max excluded: for the range 2 to
 * 5, a count of 4 matches and 5 does not. setCounter must be called before evaluate.
 */
package com.apptimize;

/**
 * matches when the current count lies inside one of the rule's ranges
 */
class ItemCountFilter extends Processor<CountRule, Boolean> {
    private KeyValueFilter counter;

    public ItemCountFilter() {
        super(CountRule.class, true);
    }

    @Override
    protected Boolean evaluate(CountRule rule)
    {
        // A false own result, or an empty range set, yields false.
        final boolean enabled = getResult().booleanValue();

        for (CountRange range : rule.getRangeSet().getRanges())
        {
            if (enabled &&
                    counter.getCachedResult().intValue() >= range.getMin() &&
                    counter.getCachedResult().intValue() < range.getMax())
                return true;
        }

        return false;
    }

    Boolean isWithinLimit() {
        return getResult();
    }

    void setCounter(KeyValueFilter counter) {
        this.counter = counter;
    }
}
