/*
 * Adds a list of AttributeMap items to the shared builder settings. build() passes the whole
 * builder to a new ListEvent, which reads the fields back through the getters.
 */
package com.apptimize;

import java.util.List;

public abstract class ListBuilder<T extends ListBuilder<T>> extends BaseBuilder<T, ListEvent> {
    private List<AttributeMap> items;

    public ListBuilder(EventType client) {
        super(client);
    }

    public T withItems(List<AttributeMap> items) {
        this.items = items;
        return self();
    }

    @Override
    public ListEvent build() {
        return new ListEvent(this);
    }

    public List<AttributeMap> getItems() {
        return items;
    }
}
