package com.api.browser.util;

/**
 * Stands in for the e-cology platform enum com.api.browser.util.BoolAttr (the host is not rebuilt).
 */
public enum BoolAttr {
    TRUE, FALSE
}
