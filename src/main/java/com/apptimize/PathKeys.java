package com.apptimize;

/** Path keys of screens: the class of the activity, fragment or object, under a kind name. */
class PathKeys {
    static AttributeMap create(String kind, Class<?> type, Class<?> owner) {
        return createIndexed(kind, type, owner, null);
    }

    static AttributeMap createIndexed(String kind, Class<?> type, Class<?> owner, Integer index) {
        // With an owner the key name is e.g. "com.x.MainActivity/fragment"; without one it is the
        // kind alone.
        return MethodHandleCache.getOrCreate(type, owner == null ? kind : owner.getName() + "/" + kind, index);
    }
}
