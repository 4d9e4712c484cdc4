/*
 * Wraps a hutool ChineseDate for the Calendar's Gregorian day and reads its Chinese-calendar year,
 * month, day and text; monthDays answers month lengths without an instance.
 */
package com.engine.jucailinkq.common.util;

import cn.hutool.core.date.ChineseDate;
import cn.hutool.core.date.chinese.LunarInfo;

import java.util.Calendar;

/**
 * 农历日期
 */
public class LunarCalendar {

    private final ChineseDate chineseDate;

    public LunarCalendar(Calendar calendar) {
        this.chineseDate = new ChineseDate(calendar.getTime());
    }

    /**
     * 农历日期文字，如：正月初一为"一月初一"，闰月前加"闰"
     */
    public String traditionLunarDay() {
        return chineseDate.getChineseMonth() + chineseDate.getChineseDay();
    }

    /**
     * 农历年
     */
    public int getYear() {
        return chineseDate.getChineseYear();
    }

    /**
     * 农历月（1-12，闰月同所闰之月）
     */
    public int getMonth() {
        // A leap month is reported as one less than ChineseDate's month number, so it shares the
        // number of the month it repeats; other months pass through.
        return chineseDate.isLeapMonth() ? chineseDate.getMonth() - 1 : chineseDate.getMonth();
    }

    /**
     * 农历日
     */
    public int getDay() {
        return chineseDate.getDay();
    }

    /**
     * 农历某年某月的天数
     */
    public static int monthDays(int year, int month) {
        return LunarInfo.monthDays(year, month);
    }
}
