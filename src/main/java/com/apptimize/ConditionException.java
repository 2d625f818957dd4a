/*
 * Unchecked exception that carries a message about a failed condition.
 */
package com.apptimize;

class ConditionException extends RuntimeException {
    ConditionException(String message) {
        super(message);
    }
}
