package com.apptimize;

/** The walk that enrolls: its app key and storage key seed SelectionFilter's choice of variant. */
class VariantVisitor extends PathVisitor {
    final String appKey;
    final String storageKey;

    /**
     * Both keys are stored unchanged for SelectionFilter to read.
     */
    VariantVisitor(String appKey, String storageKey, EventVisitor target) {
        super(target);
        this.appKey = appKey;
        this.storageKey = storageKey;
    }
}
