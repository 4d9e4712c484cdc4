package com.api.browser.util;

/**
 * Stands in for the e-cology platform enum com.api.browser.util.ConditionType (the host is not rebuilt).
 */
public enum ConditionType {
    INPUT
}
