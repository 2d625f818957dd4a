/*
 * Holds the settings every event builder shares: an event type fixed at construction, five long
 * values, a string key and a parameter map. Each with-method stores its argument and returns
 * self(). A concrete subclass returns itself, so calls chain with that subclass's own type.
 * build() then turns the collected state into the subclass's event type E. Unset long fields read
 * back as 0 and unset references as null.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

/**
 * T is the concrete builder type, so chained calls keep subclass methods visible, and E is the
 * type that build() yields.
 */
public abstract class BaseBuilder<T extends BaseBuilder<T, E>, E extends BaseEvent> implements Serializable {
    private static final long serialVersionUID = 0L;
    private final EventType client;
    private long interval;
    private long count;
    private long delay;
    private long offset;
    private long limit;
    private String key;
    private Map<String, Object> params;

    public BaseBuilder(EventType client) {
        this.client = client;
    }

    /**
     * Every with-method's return value comes from here, so each concrete subclass returns this.
     */
    protected abstract T self();

    public EventType getClient() {
        return client;
    }

    public T withKey(String key) {
        this.key = key;
        return self();
    }
    public T withDelay(long delay) {
        this.delay = delay;
        return self();
    }

    public T withInterval(long interval) {
        this.interval = interval;
        return self();
    }

    public T withCount(long count) {
        this.count = count;
        return self();
    }

    public T withOffset(long offset) {
        this.offset = offset;
        return self();
    }

    public T withLimit(long limit) {
        this.limit = limit;
        return self();
    }

    /**
     * The map reference is stored as given, not copied, so later changes the caller makes to it
     * show through getParams.
     */
    public T withParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public abstract E build();

    public long getCount() {
        return count;
    }

    public long getOffset() {
        return offset;
    }

    public String getKey() {
        return key;
    }

    public long getInterval() {
        return interval;
    }

    public long getDelay() {
        return delay;
    }

    public long getLimit() {
        return limit;
    }
}
