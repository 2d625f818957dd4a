/*
 * A MemberDescriptor whose constructor hands the index before the name to its parent.
 */
package com.apptimize;

class CacheKey extends MemberDescriptor {
    CacheKey(Class<?> type, String name, Integer index) {
        super(type, index, name);
    }
}
