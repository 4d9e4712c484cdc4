package com.engine.core.exception;

/**
 * Stands in for the e-cology platform class com.engine.core.exception.ECException (the host is not rebuilt).
 */
public class ECException extends RuntimeException {

    public ECException(String message, Throwable cause) {
        super(message, cause);
    }
}
