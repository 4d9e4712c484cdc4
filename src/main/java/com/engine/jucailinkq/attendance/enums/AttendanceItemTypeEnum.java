/*
 * Codes attendance item types keyed "0" to "9": late, early leave, absenteeism, holiday, overtime,
 * business trip, re-punch, allowance, other and missed punch.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum AttendanceItemTypeEnum implements BaseEnum {
    /**
     * 考勤项目类型枚举
     */
    LATE("0","迟到"),
    LEAVE_EARLY("1","早退"),
    ABSENTEESIM("2","旷工"),
    HOLIDAY("3","假期"),
    WORK_OVERTIME("4","加班"),
    EVECTION("5","出差"),
    PUNCH_IN_AGAIN("6","补打卡"),
    ALLOWANCE("7","津贴"),
    OTHER("8","其他"),
    MISSE_CARD("9","漏打卡");


    /**
     * Keys are explicit strings, so reordering the constants leaves each code unchanged.
     */
    private String key;
    private String value;

    AttendanceItemTypeEnum(String key, String value) {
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
