/*
 * Adds a label to the shared builder settings. build() passes this builder to a new
 * UserIdChangeFactory, which can read the label and base fields through getters.
 */
package com.apptimize;

public abstract class NamedBuilder<T extends NamedBuilder<T>> extends BaseBuilder<T, UserIdChangeFactory> {
    private String label;

    public NamedBuilder(EventType client) {
        super(client);
    }

    public T withLabel(String label) {
        this.label = label;
        return self();
    }

    @Override
    public UserIdChangeFactory build() {
        return new UserIdChangeFactory(this);
    }

    public String getLabel() {
        return label;
    }
}
