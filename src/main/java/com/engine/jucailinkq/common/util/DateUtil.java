/*
 * Parses loosely written dates and times through getTime and derives most shifts, differences and
 * ranges from it, formatting results back to the DATE, MINUTE or SECOND pattern. Differences are
 * end minus start, so they turn negative when end comes first. Malformed input surfaces as a
 * DateTimeParseException or NumberFormatException, except in dateIsValid, which catches it.
 */
package com.engine.jucailinkq.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期工具类，日期格式 yyyy-MM-dd，时间格式 yyyy-MM-dd HH:mm[:ss]
 */
public class DateUtil {

    public static final String yyyyMMdd = "yyyy-MM-dd";

    public static final String yyyyMMddHHmm = "yyyy-MM-dd HH:mm";

    public static final String yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern(yyyyMMdd);

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern(yyyyMMddHHmm);

    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern(yyyyMMddHHmmss);

    /**
     * 解析日期或时间，支持 yyyy-MM-dd、yyyy-MM-dd HH:mm、yyyy-MM-dd HH:mm:ss（24:00 视为次日 00:00）
     */
    public static LocalDateTime getTime(String time) {
        // Date and time are split on any run of whitespace; parts after the second are ignored.
        String[] parts = time.trim().split("\\s+");
        // M and d take one or two digits, so 2024-3-5 and 2024-03-05 both parse; the day starts at
        // midnight and the time is then added on.
        LocalDateTime dateTime = LocalDate.parse(parts[0], DateTimeFormatter.ofPattern("yyyy-M-d")).atStartOfDay();
        if (parts.length > 1) {
            String[] hms = parts[1].split(":");
            // Fields are added rather than set, so out-of-range values roll over: 2024-01-31 24:00
            // gives 2024-02-01T00:00, and 08:90 gives 09:30.
            dateTime = dateTime.plusHours(Integer.parseInt(hms[0]));
            if (hms.length > 1) {
                dateTime = dateTime.plusMinutes(Integer.parseInt(hms[1]));
            }
            if (hms.length > 2) {
                // A fractional second is cut off: 12.9 counts as 12.
                dateTime = dateTime.plusSeconds((long) Double.parseDouble(hms[2]));
            }
        }
        return dateTime;
    }

    public static String getCurrentDate() {
        return LocalDate.now().format(DATE);
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return LocalDateTime.now().format(SECOND);
    }

    public static String getCurrentTime(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 当前日期减去n天
     */
    public static String getCurrentDateMinusDay(long day) {
        return LocalDate.now().minusDays(day).format(DATE);
    }

    public static String beforeDay(String date, long day) {
        // DATE drops the time: beforeDay("2024-03-01 23:00", 1) gives 2024-02-29.
        return getTime(date).minusDays(day).format(DATE);
    }

    public static String AfterDay(String date, long day) {
        return getTime(date).plusDays(day).format(DATE);
    }

    public static String beforeMinutes(String time, long minutes) {
        return getTime(time).minusMinutes(minutes).format(MINUTE);
    }

    public static String AfterMinutes(String time, long minutes) {
        return getTime(time).plusMinutes(minutes).format(MINUTE);
    }

    public static String AfterSeconds(String time, long seconds) {
        return getTime(time).plusSeconds(seconds).format(SECOND);
    }

    /**
     * 两个时间相差的分钟数（end - start）
     */
    public static int getBetWeenMinutes(String startTime, String endTime) {
        // toMinutes cuts off partial minutes: 08:00 to 08:59:59 gives 59, and the reverse gives
        // -59.
        return (int) Duration.between(getTime(startTime), getTime(endTime)).toMinutes();
    }

    /**
     * 按格式解析后相差的分钟数（end - start），格式不符时按通用格式解析
     */
    public static int getBetWeenMinutes(String startTime, String endTime, String pattern) {
        return (int) Duration.between(parse(startTime, pattern), parse(endTime, pattern)).toMinutes();
    }

    private static LocalDateTime parse(String time, String pattern) {
        try {
            // SimpleDateFormat is lenient by default and ignores text after the pattern, so fields
            // out of range roll over; its errors fall back to getTime, whose own errors propagate.
            return LocalDateTime.ofInstant(new SimpleDateFormat(pattern).parse(time).toInstant(), ZoneId.systemDefault());
        } catch (ParseException e) {
            return getTime(time);
        }
    }

    /**
     * 两个日期相差的天数（end - start）
     */
    public static int getBetWeenDays(String startDate, String endDate) {
        // Times are dropped first, so 2024-01-01 23:59 to 2024-01-02 00:01 counts as 1 day.
        return (int) ChronoUnit.DAYS.between(getTime(startDate).toLocalDate(), getTime(endDate).toLocalDate());
    }

    /**
     * 日期到今天相差的天数
     */
    public static int getBetWeenDays(String startDate) {
        return getBetWeenDays(startDate, getCurrentDate());
    }

    /**
     * 两个日期相差的月份（按年月计，月末日期顺延后仍为整月）
     */
    public static int getBetWeenMonths(String startDate, String endDate) {
        LocalDateTime start = getTime(startDate);
        LocalDateTime end = getTime(endDate);
        // Days are ignored: 2024-01-31 to 2024-02-01 gives 1, while 2024-01-01 to 2024-01-31 gives
        // 0.
        return (end.getYear() - start.getYear()) * 12 + end.getMonthValue() - start.getMonthValue();
    }

    /**
     * 两个日期相差的年份（按自然年）
     */
    public static int getBetWeenYears(String startDate, String endDate) {
        return getTime(endDate).getYear() - getTime(startDate).getYear();
    }

    public static String nextMonth(String date, int month, String pattern) {
        // plusMonths clamps to the month's last day: 2024-01-31 plus one month gives 2024-02-29.
        return getTime(date).plusMonths(month).format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 开始日期到结束日期之间的所有日期（包含首尾）
     */
    public static List<String> getDatesBetween(String startDate, String endDate) {
        List<String> dates = new ArrayList<>();
        LocalDate end = getTime(endDate).toLocalDate();
        // Both ends are included and times ignored; a start after the end gives an empty list.
        for (LocalDate date = getTime(startDate).toLocalDate(); !date.isAfter(end); date = date.plusDays(1)) {
            dates.add(date.format(DATE));
        }
        return dates;
    }

    /**
     * 年月(yyyy-MM)中某个日历字段的最大值，如 Calendar.DATE 为当月天数
     */
    public static int getDays(String yearMonth, int field) {
        String[] ym = yearMonth.split("-");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() removes today's fields, and Calendar months are zero-based, hence the minus one;
        // "2024-02" with Calendar.DATE gives 29.
        calendar.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
        return calendar.getActualMaximum(field);
    }

    public static boolean dateIsValid(String date) {
        try {
            // STRICT needs uuuu, since yyyy would also require an era; it rejects 2023-02-29, and
            // MM/dd need two digits, so 2024-3-5 is invalid here though getTime accepts it. Null
            // or any error gives false.
            LocalDate.parse(date, DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 校验 yyyy-MM 格式
     */
    public static boolean checkYearMonth(String yearMonth) {
        return yearMonth != null && yearMonth.matches("\\d{4}-(0[1-9]|1[0-2])");
    }

    /**
     * 补足两位，如 9 -> 09
     */
    public static String getTimeStr(int num) {
        return String.format("%02d", num);
    }
}
