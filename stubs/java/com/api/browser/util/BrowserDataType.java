package com.api.browser.util;

/**
 * Stands in for the e-cology platform enum com.api.browser.util.BrowserDataType (the host is not rebuilt).
 */
public enum BrowserDataType {
    LIST_ALL_DATA(2);

    private final int typeid;

    BrowserDataType(int typeid) {
        this.typeid = typeid;
    }

    public int getTypeid() {
        return typeid;
    }
}
