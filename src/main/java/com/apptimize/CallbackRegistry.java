/*
 * Accepts RegistryCallback registrations from callers.
 */
package com.apptimize;

interface CallbackRegistry {
    void register(RegistryCallback callback);
}
