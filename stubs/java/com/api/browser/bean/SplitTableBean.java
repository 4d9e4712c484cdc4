package com.api.browser.bean;

import java.util.List;

/**
 * Stands in for the e-cology platform class com.api.browser.bean.SplitTableBean (the host is not rebuilt):
 * the SQL pieces and columns of a browser list.
 */
public class SplitTableBean {
    public final String backfields;
    public final String sqlform;
    public final String sqlwhere;
    public final String sqlorderby;
    public final String sqlprimarykey;
    public final String sqlsortway;
    public final List<SplitTableColBean> cols;

    public SplitTableBean(String backfields, String sqlform, String sqlwhere, String sqlorderby,
                          String sqlprimarykey, String sqlsortway, List<SplitTableColBean> cols) {
        this.backfields = backfields;
        this.sqlform = sqlform;
        this.sqlwhere = sqlwhere;
        this.sqlorderby = sqlorderby;
        this.sqlprimarykey = sqlprimarykey;
        this.sqlsortway = sqlsortway;
        this.cols = cols;
    }

    @Override
    public String toString() {
        return "SplitTableBean{select " + backfields + " from " + sqlform + " " + sqlwhere
                + " order by " + sqlorderby + " " + sqlsortway + "}";
    }
}
