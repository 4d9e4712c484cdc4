/*
 * Unchecked exception for attendance failures; ResponseResult catches it first and returns its
 * message as the error text.
 */
package com.engine.jucailinkq.common.exception;

public class AttendanceRunTimeException extends RuntimeException {

    public AttendanceRunTimeException(String message) {
        super(message);
    }

    public AttendanceRunTimeException(Throwable cause) {
        super(cause);
    }

    public AttendanceRunTimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
