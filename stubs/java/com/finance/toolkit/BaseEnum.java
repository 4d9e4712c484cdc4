package com.finance.toolkit;

/**
 * Stands in for the platform interface com.finance.toolkit.BaseEnum (the host is not rebuilt): a key/value enum.
 */
public interface BaseEnum {
    String getKey();

    String getValue();
}
