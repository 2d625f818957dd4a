/*
 * Adds a long weight and an EnrollmentKey target to the shared builder settings. build() passes
 * the builder to a new TimedEvent. An unset weight reads back as 0 and an unset target as null.
 */
package com.apptimize;

public abstract class TargetBuilderBase<T extends TargetBuilderBase<T>> extends BaseBuilder<T, TimedEvent> {
    private long weight;
    private EnrollmentKey target;

    public TargetBuilderBase(EventType client) {
        super(client);
    }

    public T withWeight(long weight) {
        this.weight = weight;
        return self();
    }

    public T withTarget(EnrollmentKey target) {
        this.target = target;
        return self();
    }
    @Override
    public TimedEvent build() {
        return new TimedEvent(this);
    }

    public long getWeight() {
        return weight;
    }

    public EnrollmentKey getTarget() {
        return target;
    }
}
