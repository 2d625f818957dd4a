/*
 * Adds a title and an EventStyle options object to the shared builder settings. build() passes the
 * builder to a new NamedEvent.
 */
package com.apptimize;

import java.util.Map;

public abstract class TitledBuilderBase<T extends TitledBuilderBase<T>> extends BaseBuilder<T, NamedEvent> {
    private String title;
    private EventStyle options;

    public TitledBuilderBase(EventType client) {
        super(client);
    }

    public T withTitle(String title) {
        this.title = title;
        return self();
    }
    public T withOptions(EventStyle options) {
        this.options = options;
        return self();
    }
    /**
     * Writes the same params field as withParams, so whichever is called last decides the map that
     * getParams returns.
     */
    public T withExtras(Map<String, Object> extras) {
        withParams(extras);
        return self();
    }

    @Override
    public NamedEvent build() {
        return new NamedEvent(this);
    }

    public String getTitle() {
        return title;
    }

    public EventStyle getOptions() {
        return options;
    }
}
