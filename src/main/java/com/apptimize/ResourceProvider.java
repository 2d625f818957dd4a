package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/** Opens the images that are not fetched over HTTP (content, file and resource URIs). */
interface ResourceProvider {
    /**
     * Failures to open a URI are reported as IOException.
     */
    InputStream open(URI uri) throws IOException;
}
