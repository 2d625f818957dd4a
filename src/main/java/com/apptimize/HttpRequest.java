package com.apptimize;

/** An HTTP exchange whose outcome goes to a Callback. */
interface HttpRequest {
    /** Sends body (POST) or nothing (GET) and reports the response. */
    void execute(byte[] body);
}
