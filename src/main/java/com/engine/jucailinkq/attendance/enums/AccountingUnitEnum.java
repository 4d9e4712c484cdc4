/*
 * Defines the units a quota or duration can be counted in, each pairing a string key with a
 * display label returned through the BaseEnum getters.
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum AccountingUnitEnum implements BaseEnum {
    /**
     * 核算单位枚举
     */
    DAY("1","天"),
    HOUR("2","小时"),
    MINUTES("3","分钟"),
    ONCE("4","次");

    private String key;
    private String value;

    AccountingUnitEnum(String key, String value) {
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
