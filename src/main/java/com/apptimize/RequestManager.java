package com.apptimize;

/** Holds the RequestFactory that creates the library's HTTP requests. */
class RequestManager {
    /**
     * One factory per manager, created with it and never replaced.
     */
    final RequestFactory factory = new ConnectionFactory(this);
}
