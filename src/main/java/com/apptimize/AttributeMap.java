package com.apptimize;

// One step of a path to a screen element: the member it names.
class AttributeMap {
    final MemberDescriptor descriptor;

    AttributeMap(MemberDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        // Prints as its descriptor, so a path step reads the same as its member.
        return descriptor.toString();
    }
}
