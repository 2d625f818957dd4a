/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.apptimize;

class ConfigException extends RuntimeException {
    ConfigException(String message) {
        super(message);
    }
}
