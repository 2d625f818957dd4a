/*
 * Key for a class member by type, name and optional index; equals, hashCode and toString all use
 * these three fields.
 */
package com.apptimize;

import java.util.Objects;

// A named member of a class, with its index among equals where there are several.
class MemberDescriptor {
    final Class<?> type;
    final Integer index;
    final String name;

    MemberDescriptor(Class<?> type, Integer index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MemberDescriptor)) return false;
        MemberDescriptor other = (MemberDescriptor) o;
        // Index may be null on both sides; a null name here throws NullPointerException.
        return type == other.type && Objects.equals(index, other.index) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, index, name);
    }

    @Override
    public String toString() {
        // A null index drops the bracket suffix.
        return type.getName() + "." + name + (index == null ? "" : "[" + index + "]");
    }
}
