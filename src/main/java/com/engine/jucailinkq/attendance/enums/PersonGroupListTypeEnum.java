/*
 * Tells whether a person group entry lists a person directly or a filter condition, each as a
 * string key plus label.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum PersonGroupListTypeEnum implements BaseEnum {
    /**
     * 人员分组类型枚举
     */
    PERSON("0","人员"),
    CONDITION("1","过滤条件");

    private String key;
    private String value;

    PersonGroupListTypeEnum(String key, String value) {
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
