package com.apptimize;

/**
 * The variant of a test the user falls into: a bucket in [0, 100) from the app key, storage key and test id
 * (the same for the same user), taken against the variants' weights in order. Null when it falls past them.
 */
class SelectionFilter extends Processor<ExperimentTest, Variant> {
    private VariantVisitor parent;

    SelectionFilter() {
        super(ExperimentTest.class, null);
    }

    @Override
    protected Variant evaluate(ExperimentTest test) {
        String seed = parent.appKey + ":" + parent.storageKey + ":" + test.getId();
        // floorMod keeps negative hash codes in range. For example, a hash of -1 gives bucket
        // 99.99.
        double bucket = Math.floorMod(seed.hashCode(), 10000) / 100.0;
        double total = 0;
        for (Variant variant : test.getVariants()) {
            total += variant.getWeight();
            // Weights add up in order. With weights 50 and 30, buckets below 50 pick the first
            // variant and buckets 50 to 80 the second.
            if (bucket < total) {
                return variant;
            }
        }
        return null;
    }

    static void setParent(SelectionFilter filter, VariantVisitor parent) {
        filter.parent = parent;
    }
}
