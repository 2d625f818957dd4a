/*
 * Adds start and end longs to the shared builder settings. build() passes the builder to a new
 * GapEventFactory. Both values default to 0, and no ordering between them is enforced here.
 */
package com.apptimize;

public abstract class TimedBuilderBase<T extends TimedBuilderBase<T>> extends BaseBuilder<T, GapEventFactory> {
    private long start;
    private long end;

    public TimedBuilderBase(EventType client) {
        super(client);
    }

    /**
     * Stored as given, with no range check, so for example a start of 500 with an end of 100
     * reaches build() unchanged.
     */
    public T withStart(long start) {
        this.start = start;
        return self();
    }

    public T withEnd(long end) {
        this.end = end;
        return self();
    }

    @Override
    public GapEventFactory build() {
        return new GapEventFactory(this);
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
