/*
 * Maps a checkbox state to the stored key "1" or "0" and its yes/no label, through the BaseEnum
 * getters.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum CheckBoxEnum implements BaseEnum {
    /**
     * 复选框枚举
     */
    CHECKED("1","是"),
    UNCHECKED("0","否");

    private String key;
    private String value;

    CheckBoxEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
