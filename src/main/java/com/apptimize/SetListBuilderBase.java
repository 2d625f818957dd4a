/*
 * Adds a set of long ids and a list of EnrollmentKey entries to the shared builder settings.
 * build() passes the builder to a new SetListEvent, which reads them back through getIds and
 * getEntries.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SetListBuilderBase<T extends SetListBuilderBase<T>> extends BaseBuilder<T, SetListEvent> {
    private Set<Long> ids;
    private List<EnrollmentKey> entries;

    public SetListBuilderBase(EventType client) {
        super(client);
    }

    /**
     * Both collections are stored by reference, not copied, so caller changes made before build()
     * show through the getters.
     */
    public T withIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }
    public T withEntries(List<EnrollmentKey> entries) {
        this.entries = entries;
        return self();
    }
    public T withOptions(Map<String, Object> options) {
        return self();
    }

    @Override
    public SetListEvent build() {
        return new SetListEvent(this);
    }

    public Set<Long> getIds() {
        return ids;
    }

    public List<EnrollmentKey> getEntries() {
        return entries;
    }
}
