package com.apptimize;

// Marks the package-private constructors that stand for private ones.
final class AccessMarker {
    private AccessMarker() {
    }
}
