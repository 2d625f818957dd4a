package com.apptimize;

public abstract class TargetBuilderBase<T extends TargetBuilderBase<T>> extends BaseBuilder<T, TimedEvent> {
    private long weight;
    private TimingInfo target;

    public TargetBuilderBase(EventType client) {
        super(client);
    }

    public T withWeight(long weight) {
        this.weight = weight;
        return self();
    }

    public T withTarget(TimingInfo target) {
        this.target = target;
        return self();
    }
    @Override
    public TimedEvent build() {
        return new TimedEvent(this);
    }
}
