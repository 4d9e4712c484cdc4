package com.api.browser.util;

/**
 * Stands in for the e-cology platform class com.api.browser.util.BrowserConstant (the host is not rebuilt):
 * keys of a browser's result map.
 */
public class BrowserConstant {
    public static final String BROWSER_RESULT_CONDITIONS = "conditions";
    public static final String BROWSER_RESULT_COLUMN = "columns";
    public static final String BROWSER_RESULT_DATA = "datas";
    public static final String BROWSER_RESULT_TYPE = "type";
    public static final String BROWSER_MULT_DEST_SELECTIDS = "selectids";
}
