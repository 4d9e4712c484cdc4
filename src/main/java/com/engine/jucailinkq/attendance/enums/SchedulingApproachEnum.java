/*
 * Codes the channel through which a schedule was produced, keyed "0" to "8".
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum SchedulingApproachEnum implements BaseEnum {
    /**
     * 排班途径枚举
     */
    RULE("0","规律排班"),
    IMPORT("1","导入排班"),
    CALENDAR("2","日历排班"),
    INTELLIGENT("3","智能工时"),
    SCENE("4","现场排班"),
    WORKFLOW("5","流程申请"),
    /**
     * Keys "6" to "8" (comprehensive hours, line-drawn scheduling and attendance result
     * modification) extend the six codes shared with RegularScheduleTypeEnum.
     */
    COMPREHENSIVE("6","综合工时"),
    DASH("7","划线排班"),
    UPDATE("8","出勤结果修改");


        private String key;
        private String value;

        SchedulingApproachEnum(String key, String value) {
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
