package com.apptimize;

/** A fragment (of any fragment library) as a cache key: equal when it is the same fragment. */
class FragmentRef {
    private final Object fragment;

    FragmentRef(Object fragment) {
        this.fragment = fragment;
    }

    Object getFragment() {
        return fragment;
    }

    /**
     * Identity, not equals(): two distinct fragments that compare equal stay separate keys.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FragmentRef && ((FragmentRef) o).fragment == fragment;
    }

    @Override
    public int hashCode() {
        // Matches the identity test in equals, whatever hashCode the fragment class defines.
        return System.identityHashCode(fragment);
    }
}
