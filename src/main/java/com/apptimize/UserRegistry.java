package com.apptimize;

/** What the dashboard's clear-user command clears: the stored user data. */
interface UserRegistry {
    /**
     * The only method, so an implementation can be a lambda.
     */
    void clear();
}
