/*
 * Codes how a half day's length is chosen: from the shift settings, as a fixed duration, as half
 * the total duration or as half the rated duration.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum HalfDayRuleREnum implements BaseEnum {
    /**
     * 按班次设置
     */
    BY_CLASS_SET("0","按班次设置"),
    FIXED_DURATION("1","取固定时间"),
    HALF_TOTAL_DURATION("2","取总时长一半"),
    HALF_RATED_DURATION("3","取额定时长一半");

    /**
     * Keys run from "0" to "3" in declaration order.
     */
    private String key;
    private String value;

    HalfDayRuleREnum(String key, String value) {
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
