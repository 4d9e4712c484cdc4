/*
 * Holds one list column; the two-argument form uses the column as its order key and leaves width
 * and text empty.
 */
package com.api.browser.bean;

import com.api.browser.util.BoolAttr;

/**
 * Stands in for the e-cology platform class com.api.browser.bean.SplitTableColBean (the host is not rebuilt):
 * a column of a browser list.
 */
public class SplitTableColBean {
    public final String width;
    public final String text;
    public final String column;
    public final String orderkey;
    public final String hide;
    public BoolAttr isInputCol = BoolAttr.FALSE;
    public int showType;

    public SplitTableColBean(String hide, String column) {
        this("", "", column, column, hide);
    }

    public SplitTableColBean(String width, String text, String column, String orderkey) {
        this(width, text, column, orderkey, "false");
    }

    private SplitTableColBean(String width, String text, String column, String orderkey, String hide) {
        this.width = width;
        this.text = text;
        this.column = column;
        this.orderkey = orderkey;
        this.hide = hide;
    }

    public SplitTableColBean setIsInputCol(BoolAttr isInputCol) {
        this.isInputCol = isInputCol;
        return this;
    }

    public SplitTableColBean setShowType(int showType) {
        this.showType = showType;
        return this;
    }
}
