package com.cloudstore.eccom.pc.table;

import com.cloudstore.eccom.constant.WeaBoolAttr;

/**
 * Stands in for the e-cology platform class com.cloudstore.eccom.pc.table.WeaTableColumn (the host is not rebuilt):
 * a column of a list table.
 */
public class WeaTableColumn {
    private final String width;
    private final String text;
    private final String column;
    private WeaBoolAttr display = WeaBoolAttr.TRUE;

    public WeaTableColumn(String column) {
        this("", "", column);
    }

    public WeaTableColumn(String width, String text, String column) {
        this.width = width;
        this.text = text;
        this.column = column;
    }

    public WeaTableColumn setDisplay(WeaBoolAttr display) {
        this.display = display;
        return this;
    }

    public String getWidth() {
        return width;
    }

    public String getText() {
        return text;
    }

    public String getColumn() {
        return column;
    }

    public WeaBoolAttr getDisplay() {
        return display;
    }
}
