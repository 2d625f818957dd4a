/*
 * Stores a label through withName, with getLabel to read it back. build() passes the whole builder
 * to a new UserIdEventFactory.
 */
package com.apptimize;

public abstract class NamedOptionBuilder<T extends NamedOptionBuilder<T>> extends BaseBuilder<T, UserIdEventFactory> {
    private String label;

    public NamedOptionBuilder(EventType client) {
        super(client);
    }

    public T withName(String label) {
        this.label = label;
        return self();
    }

    @Override
    public UserIdEventFactory build() {
        return new UserIdEventFactory(this);
    }

    public String getLabel() {
        return label;
    }
}
