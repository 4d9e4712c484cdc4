/*
 * Codes date types keyed "0" to "4": workday, statutory holiday, public rest day, compensatory
 * leave day and shift-swap day.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum  DateTypeEnum implements BaseEnum {
    /**
     * 日期类型枚举
     */
    WORK_DAY("0","工作日"),
    HOLIDAY("1","节假日"),
    PUBLIC_RESTDAY("2","公休日"),
    EXCHANGE_LEAVEDAY("3","调休日"),
    CHANGECLASS("4","调班日");

    /**
     * getKey returns the code string and getValue returns the Chinese label, both fixed at
     * construction.
     */
    private String key;
    private String value;

    DateTypeEnum(String key, String value) {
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
