/*
 * Captures a Calendar's year, month and day once, turning the zero-based Calendar.MONTH into 1-12,
 * and asks hutool's SolarTerms for the term on that day.
 */
package com.engine.jucailinkq.common.util;

import cn.hutool.core.date.chinese.SolarTerms;

import java.util.Calendar;

/**
 * 二十四节气
 */
public class SolarTermsUtil {

    private final int year;
    private final int month;
    private final int day;

    public SolarTermsUtil(Calendar calendar) {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当天的节气名称，不是节气返回空字符串
     */
    public String getSolartermsMsg() {
        return SolarTerms.getTerm(year, month, day);
    }
}
