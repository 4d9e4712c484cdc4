/*
 * Codes the unit a period is counted in: natural or start-counted year, month and week, plus
 * natural day, keyed "0" to "6".
 */
package com.engine.jucailinkq.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum StartingUnitEnum implements BaseEnum {
    NATURAL_YEAR("0", "自然年"),
    STARTING_YEAR("1","起算年"),
    NATURAL_MONTH("2", "自然月"),
    STARTING_MONTH("3", "起算月"),
    NATURAL_WEEK("4", "自然周"),
    STARTING_WEEK("5", "起算周"),
    /**
     * NATURAL_DAY has no start-counted counterpart, so key "6" ends the list.
     */
    NATURAL_DAY("6", "自然天");

    private String key;
    private String value;

    StartingUnitEnum(String key, String value) {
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
