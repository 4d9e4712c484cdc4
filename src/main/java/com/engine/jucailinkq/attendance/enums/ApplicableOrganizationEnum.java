/*
 * Lists the organization levels a setting can apply to, from a single person up to a sub-company,
 * each as a string key and display label.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum ApplicableOrganizationEnum implements BaseEnum {
    /**
     * 适用组织枚举
     */
    PERSONNEL("0","人员"),
    PERSONNEL_GROUP("1","人员组"),
    DEPARTMENT("2","部门"),
    SUBCOMPANY("3","分部");

    private String key;
    private String value;

    ApplicableOrganizationEnum(String key, String value) {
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
