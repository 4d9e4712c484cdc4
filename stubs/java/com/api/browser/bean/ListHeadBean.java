package com.api.browser.bean;

import com.api.browser.util.BoolAttr;

/**
 * Stands in for the e-cology platform class com.api.browser.bean.ListHeadBean (the host is not rebuilt):
 * a column head of a browser's selected-items list.
 */
public class ListHeadBean {
    public final String dataIndex;
    public final String title;
    public final int oldWidth;
    public final BoolAttr isPrimarykey;
    public final BoolAttr isInputCol;

    public ListHeadBean(String dataIndex, BoolAttr isPrimarykey) {
        this.dataIndex = dataIndex;
        this.title = "";
        this.oldWidth = 0;
        this.isPrimarykey = isPrimarykey;
        this.isInputCol = BoolAttr.FALSE;
    }

    public ListHeadBean(String dataIndex, String title, int oldWidth, BoolAttr isInputCol) {
        this.dataIndex = dataIndex;
        this.title = title;
        this.oldWidth = oldWidth;
        this.isPrimarykey = BoolAttr.FALSE;
        this.isInputCol = isInputCol;
    }
}
