/*
 * Codes clock points: the start or end of work, a missed punch, and whether a punch time equals,
 * precedes or follows the shift time.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum ClockPointEnum implements BaseEnum {
    /**
     * 打卡节点枚举
     */
    START("0","开始上班"),
    END("1","结束上班"),
    EMPTY("2","漏卡"),
    EQUAL("3","打卡时间和班次时间相等"),
    BEFORE("4","打卡时间在班次时间之前"),
    AFTER("5","打卡时间在班次时间之后");


    /**
     * Each key is a fixed string from "0" to "5", returned by getKey.
     */
    private String key;
    private String value;

    ClockPointEnum(String key, String value) {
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
