package com.apptimize;

/** An experiment declaration that cannot be read. */
class DeclarationException extends Exception {
    /**
     * Checked, so readers of declarations must handle or declare it.
     */
    DeclarationException(String message) {
        super(message);
    }
}
