/*
 * Names the day a shift segment belongs to, relative to the schedule day, as a string key plus
 * display label.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum ClassBelongToEnum implements BaseEnum {
    /**
     * 班段归属日期枚举
     */
    YESTERDAY("0","昨日"),
    NOWDAY("1","当日"),
    NEXTDAY("2","次日");

    private String key;
    private String value;

    ClassBelongToEnum(String key, String value) {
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
