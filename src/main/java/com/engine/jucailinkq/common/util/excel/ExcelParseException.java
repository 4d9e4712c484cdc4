/*
 * Unchecked exception the excel helpers throw for IO and parse failures.
 */
package com.engine.jucailinkq.common.util.excel;

/**
 * excel解析异常
 */
public class ExcelParseException extends RuntimeException {

    public ExcelParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
