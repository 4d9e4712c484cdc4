package com.api.browser.util;

/**
 * Stands in for the e-cology platform class com.api.browser.util.SqlUtils (the host is not rebuilt).
 */
public class SqlUtils {

    /** A condition that opens with "and" gets "where" in its place; anything else is kept. */
    public static String replaceFirstAnd(String sqlwhere) {
        return sqlwhere == null ? "" : sqlwhere.replaceFirst("^(?i)\\s*and\\s", " where ");
    }
}
