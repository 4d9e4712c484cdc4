/*
 * Checks Utils' shift arithmetic on hand-built segment maps: a night shift that crosses midnight,
 * rest time removed from a span, overlap with a leave span, and per-bdlx minute totals. It also
 * covers rounding minutes to an accounting step, picking the punch nearest a time, keeping one
 * schedule row per day, and the lunar calendar and solar term helpers.
 */
package com.engine.jucailinkq.common.util;

import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.ClockPointEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class UtilsTest {

    /**
     * Segment times go into dtkssj and dtjssj. gsrq decides which day the times belong to.
     */
    private static Map<String, Object> seg(String bdlx, String kssj, String jssj, String gsrq) {
        Map<String, Object> map = new HashMap<>();
        map.put("bdlx", bdlx);
        map.put("dtkssj", kssj);
        map.put("dtjssj", jssj);
        map.put("gsrq", gsrq);
        return map;
    }

    /** 夜班跨零点：班段时间归属日期、扣除休息、与请假的交集 */
    @Test
    public void nightShiftAcrossMidnight() {
        List<Map<String, Object>> night = Arrays.asList(seg("0", "22:00", "02:00", "1"), seg("4", "02:00", "03:00", "2"),
                seg("0", "03:00", "06:00", "2"));
        // gsrq "1" places a time on the given date and "2" on the next day, so the 02:00 end lands
        // on Mar 1.
        assertEquals("2024-02-29 22:00", Utils.getkssjTime(night.get(0), "2024-02-29"));
        assertEquals("2024-03-01 02:00", Utils.getjssjTime(night.get(0), "2024-02-29"));
        assertEquals("2024-03-01 03:00", Utils.getjssjTime(night.get(1), "2024-02-29"));
        // gsrq "0" moves the start to the day before the given date.
        assertEquals("2024-02-28 23:00", Utils.getkssjTime(seg("0", "23:00", "08:00", "0"), "2024-02-29"));
        // 22:00 to 06:00 is 480 minutes. Removing the bdlx "4" segment from 02:00 to 03:00 leaves
        // 420.
        assertEquals(420, Utils.removeRestTime("2024-02-29 22:00", "2024-03-01 06:00", night, "2024-02-29"));
        Map<String, Object> leave = new HashMap<>();
        leave.put("kssj", "2024-03-01 01:00");
        leave.put("jssj", "2024-03-01 04:00");
        // The leave overlaps the shift for 180 minutes, 01:00-04:00. Its 60 minutes inside the
        // bdlx "4" segment are dropped, leaving 120.
        assertEquals(120, Utils.getIntersectionTime("2024-02-29 22:00", "2024-03-01 06:00", leave, night, "2024-02-29"));
        // The span ends at 00:30, before the leave starts at 01:00, so there is no overlap.
        assertEquals(0, Utils.getIntersectionTime("2024-02-29 22:00", "2024-03-01 00:30", leave, night, "2024-02-29"));
        // The only bdlx "4" segment, 02:00-03:00, lies wholly inside 00:00-05:00, which gives 60.
        assertEquals(60, Utils.dinnerTime("2024-03-01 00:00", "2024-03-01 05:00", night, "2024-02-29"));
    }

    /** 全天和部分时段请假按班段类型拆分（不含休息） */
    @Test
    public void segmentProportion() {
        List<Map<String, Object>> day = Arrays.asList(seg("0", "09:00", "12:00", "1"), seg("1", "12:00", "13:00", "1"),
                seg("0", "13:00", "18:00", "1"), seg("2", "18:00", "20:00", "1"));
        Map<String, Object> all = Utils.getClassSegmentTimeProportion(day, "2024-05-06");
        // The bdlx "1" segment from 12:00 to 13:00 gets no entry, so only keys "0" and "2" remain.
        assertEquals(2, all.size());
        // The two bdlx "0" segments give 180 + 300 minutes.
        assertEquals(480, Integer.parseInt(all.get("0").toString()));
        assertEquals(120, Integer.parseInt(all.get("2").toString()));
        Map<String, Object> part = Utils.getAskLeaveAndEvctionProportion("2024-05-06 11:00", "2024-05-06 19:00", day, "2024-05-06");
        // 11:00-12:00 plus 13:00-18:00 gives 360 minutes of bdlx "0". 18:00-19:00 gives 60 of bdlx
        // "2".
        assertEquals(360, Integer.parseInt(part.get("0").toString()));
        assertEquals(60, Integer.parseInt(part.get("2").toString()));
    }

    /** 分钟折算为核算单位，按核算量向上/向下取整 */
    @Test
    public void itemDurationRounding() {
        AccountingUnitEnum min = AccountingUnitEnum.MINUTES;
        // 70 minutes is about 1.17 hours, which rounds up to 1.5 and down to 1.0 in 0.5 steps. 90
        // minutes is exactly 1.5 either way.
        assertEquals(1.5, Utils.getItemduration(0.5, AccountingUnitEnum.HOUR.getKey(), 70, min), 0);
        assertEquals(1.0, Utils.getItemdurationDown(0.5, AccountingUnitEnum.HOUR.getKey(), 70, min), 0);
        assertEquals(1.5, Utils.getItemdurationDown(0.5, AccountingUnitEnum.HOUR.getKey(), 90, min), 0);
        // 61 minutes in 30-minute steps rounds up to 90 and down to 60.
        assertEquals(90, Utils.getItemduration(30, min.getKey(), 61, min), 0);
        assertEquals(60, Utils.getItemdurationDown(30, min.getKey(), 61, min), 0);
        // 36 minutes is exactly 0.6 hours, a multiple of 0.2, so nothing is lost by rounding down.
        assertEquals(0.6, Utils.getItemdurationDown(0.2, AccountingUnitEnum.HOUR.getKey(), 36, min), 0);
        assertEquals(1.0, Utils.getItemduration(0.5, AccountingUnitEnum.DAY.getKey(), 300, min), 0);
        assertEquals(0.5, Utils.getItemdurationDown(0.5, AccountingUnitEnum.DAY.getKey(), 300, min), 0);
    }

    /** 最近打卡：相等、之前最近、之后最近，返回原记录 */
    @Test
    public void nearestClockIn() {
        List<Map<String, Object>> clocks = new ArrayList<>();
        for (String t : new String[]{"2024-01-31 23:50:00", "2024-02-01 08:40:00", "2024-02-01 08:55:10", "2024-02-01 09:00:00", "2024-02-01 09:20:00", "2024-02-01 09:05:00"}) {
            Map<String, Object> clock = new HashMap<>();
            clock.put("signdate", t.split(" ")[0]);
            clock.put("signtime", t.split(" ")[1]);
            clocks.add(clock);
        }
        Map<ClockPointEnum, Map<String, Object>> nearest = Utils.getNearestClcokInTimeCmd("2024-02-01 09:00", clocks);
        // assertSame proves the helper returns the original maps and not copies. The list is
        // unsorted, so the AFTER pick is 09:05 even though 09:20 comes earlier in the list.
        assertSame(clocks.get(3), nearest.get(ClockPointEnum.EQUAL));
        assertSame(clocks.get(2), nearest.get(ClockPointEnum.BEFORE));
        assertSame(clocks.get(5), nearest.get(ClockPointEnum.AFTER));
        // At midnight the only earlier punch is the one on the previous day.
        assertSame(clocks.get(0), Utils.getNearestClcokInTimeCmd("2024-02-01 00:00", clocks).get(ClockPointEnum.BEFORE));
    }

    /** 同一日期多条排班只保留优先级最高、最新的一条 */
    @Test
    public void schedulingListKeepsOnePerDay() {
        List<Map<String, Object>> rows = new ArrayList<>();
        String[][] data = {{"1", "2024-05-02", "0", "2024-04-01"}, {"2", "2024-05-01", "0", "2024-04-01"},
                {"3", "2024-05-01", "8", "2024-04-20"}, {"4", "2024-05-01", "1", "2024-04-25"}, {"5", "2024-05-02", "0", "2024-04-10"}};
        for (String[] d : data) {
            Map<String, Object> row = new HashMap<>();
            row.put("id", d[0]);
            row.put("bcrq", d[1]);
            row.put("pbtj", d[2]);
            row.put("pbrq", d[3]);
            row.put("pbsj", "10:00");
            rows.add(row);
        }
        List<Map<String, Object>> result = Utils.getSchedulingList(rows);
        // Rows 2, 3 and 4 share 05-01, and rows 1 and 5 share 05-02.
        assertEquals(2, result.size());
        // Row 3 wins on pbtj 8 even though row 4 has the later pbrq.
        assertEquals("3", result.get(0).get("id"));
        // Rows 1 and 5 tie on pbtj, so the later pbrq decides, and the result is ordered by date.
        assertEquals("5", result.get(1).get("id"));
    }

    /** 农历节日与节气：除夕按农历年判断，闰月不当作正常月份的节日 */
    @Test
    public void lunarFestivalsAndSolarTerms() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.FEBRUARY, 9);
        LunarCalendar eve = new LunarCalendar(calendar);
        assertEquals(12, eve.getMonth());
        // 2024-02-09 is the last day of lunar month 12, so its day equals that month's length.
        assertEquals(LunarCalendar.monthDays(eve.getYear(), 12), eve.getDay());
        calendar.set(2025, Calendar.JULY, 31);
        LunarCalendar leap = new LunarCalendar(calendar);
        assertEquals(6, leap.getMonth());
        // 2025-07-31 falls in the leap sixth month. getMonth still returns 6, but the text marks
        // the month as leap.
        assertEquals("闰六月初七", leap.traditionLunarDay());
        calendar.set(2024, Calendar.APRIL, 4);
        assertEquals("清明", new SolarTermsUtil(calendar).getSolartermsMsg());
        calendar.set(2024, Calendar.APRIL, 5);
        // The day after the term gives an empty string.
        assertEquals("", new SolarTermsUtil(calendar).getSolartermsMsg());
    }
}
