package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The image URIs that ImageCache's converters found in the current changes. */
class ListenerState {
    final ImageCache owner;
    /**
     * Keeps insertion order and drops repeats, so each URI is listed once, in the order first
     * seen.
     */
    private final Set<URI> uris = new LinkedHashSet<URI>();

    ListenerState(ImageCache owner, Object unused) {
        this.owner = owner;
    }

    void reset() {
        uris.clear();
    }

    void add(URI uri) {
        uris.add(uri);
    }

    List<URI> getUris() {
        // A copy, so later add or reset calls do not change it.
        return new ArrayList<URI>(uris);
    }
}
