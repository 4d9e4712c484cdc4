/*
 * Codes scheduling types keyed "0" to "5": regular, imported, calendar, intelligent hours, on-site
 * and workflow application.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum RegularScheduleTypeEnum implements BaseEnum {
    /**
     * 排班类型枚举
     */
    REGULAR("0","规律排班"),
    /**
     * Keys and labels "0" to "5" match those in SchedulingApproachEnum, which adds "6" to "8"
     * beyond these.
     */
    IMPORT("1","导入排班"),
    CALENDAR("2","日历排班"),
    INTELLIGENCE("3","智能工时"),
    NOW("4","现场排班"),
    WORKFLOW("5","流程申请");

    private String key;
    private String value;

    RegularScheduleTypeEnum(String key, String value) {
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
