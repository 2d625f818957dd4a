/*
 * Holds either a Source or a fixed list of attribute maps. getItems asks the Source on every call
 * when one is set and otherwise returns the list copied at construction; a null list stays null.
 * ofSource and ofList build the two forms.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class ItemSource {
    private final Source source;
    private final List<AttributeMap> items;

    public ItemSource(Source source, List<AttributeMap> items) {
        this.source = source;
        this.items = (items != null) ? new ArrayList<>(items) : null;
    }

    public static ItemSource ofSource(Source source) {
        return new ItemSource(source, null);
    }

    public static ItemSource ofList(List<AttributeMap> items) {
        return new ItemSource(null, items);
    }

    public Source getSource() {
        return source;
    }

    public List<AttributeMap> getItems() {
        return (source != null) ? source.getItems() : items;
    }
}
