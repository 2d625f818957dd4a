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
        final boolean enabled = getResult().booleanValue();

        for (CountRange range : rule.getRangeSet().getRanges())
        {
            if (enabled &&
                    KeyValueFilter._access$900(counter).intValue() >= range.getMin() &&
                    KeyValueFilter._access$900(counter).intValue() < range.getMax())
                return true;
        }

        return false;
    }

    Boolean isWithinLimit() {
        return getResult();
    }

    static KeyValueFilter _access$1402(ItemCountFilter filter, KeyValueFilter counter) {
        filter.counter = counter;
        return counter;
    }
}
