/*
 * Builds one row for every day of a year for a single calendar record, then replaces that year's
 * stored rows. initCalendar reads the calendar's rest-day settings and walks the whole year with
 * one Calendar instance. For each day, createDateInfo fills in the date, lunar date, weekday
 * index, festival names and base day type, and initCalendar then marks rest days according to the
 * chosen mode. The old rows are deleted and the new ones batch-inserted. checkFirstWeekRest reads
 * the previous year's stored rows so that an alternating weekly pattern can continue into the new
 * year. getWeek supplies the 0-to-6 weekday index (Monday 0, Sunday 6) that both the rows and the
 * rest-day lists use.
 */
package com.engine.jucailinkq.attendance.workflow.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.workflow.service.EnterpriseCalendarService;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.LunarCalendar;
import com.engine.jucailinkq.common.util.SolarTermsUtil;
import com.engine.jucailinkq.common.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import weaver.general.BaseBean;
import weaver.general.Util;

/**
 * @description: 企业日历service
 */

public class EnterpriseCalendarServiceImpl extends Service implements EnterpriseCalendarService {
    /**
     * Used only for writeLog output.
     */
    BaseBean bs = new BaseBean();

    /**
     * @description: 根据日历名称初始化企业日历
     * @param params: [params]
     * @returns java.util.Map<java.lang.String,java.lang.Object>
     */
    @Override
    public Map<String, Object> initCalendar(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        String yearStr = Util.null2String(params.get("year"));
        String calendarId = Util.null2String(params.get("calendarId"));
        // Both values are required. A non-numeric year still makes parseInt below throw, and this
        // method does not catch that exception.
        if("".equals(yearStr) || "".equals(calendarId)){
            result.put("status", "false");
            result.put("message", "年份和日历必填！");
            return result;
        }
        int year = Integer.parseInt(yearStr);
        String sql = "select * from uf_jcl_kq_rlmc where id = " + calendarId;
        // 日历id只允许数字，避免拼接进SQL
        Map<String, Object> data = calendarId.matches("\\d+") ? DbTools.getSqlToMap(sql) : new HashMap<>();
        if(data.size() > 0){
            // dxzsz selects the mode. In "0" the weekdays listed in dzxxr rest every week, and in
            // "2" those in xzxxr do. In "1" the two lists alternate week by week: dxzz "1" starts
            // the year on dzxxr, and asynjx "1" asks to continue last year's alternation.
            String org = Util.null2String(data.get("szjg"));
            String restDaySetting = Util.null2String(data.get("dxzsz"));
            String doubleRestDays = Util.null2String(data.get("dzxxr"));
            String singleRestDays = Util.null2String(data.get("xzxxr"));
            String restDayTransSetting = Util.null2String(data.get("dxzz"));
            String transContinue = Util.null2String(data.get("asynjx"));
            // true means the current week uses the dzxxr list. Only mode "1" reads or changes it.
            boolean doubleRestSign = true;
            if(restDaySetting.equals("1")){
                doubleRestSign = restDayTransSetting.equals("1");
                if(transContinue.equals("1")){
                    // 往年12月双休跨今年度1月时轮休状态继续
                    doubleRestSign = checkFirstWeekRest(year, calendarId, doubleRestSign);
                }
            }
            // The form-mode id registered for uf_jcl_kq_rlxx is stored in each generated row's
            // formmodeid.
            Map<String, String> formModeIdMap = Utils.getFormmodeIdMap();
            String formModeId = formModeIdMap.get("uf_jcl_kq_rlxx");
            // A single Calendar is advanced day by day across the year. The month loop resets it
            // to the 1st of each month, which the inner loop has already reached.
            Calendar calendar  = Calendar.getInstance();
            List<Map<String, Object>> dateInfoList = new ArrayList<>();
            for(int i = 1 ; i <= 12 ; i ++){
                calendar.set(year, i - 1, 1);
                // getActualMaximum accounts for leap years, so February gives 29 in a leap year
                // and 28 otherwise.
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int day = 0; day < daysInMonth; day ++) {
                    Map<String, Object> dateInfo = createDateInfo(calendar);
                    dateInfo.put("formmodeid", formModeId);
                    dateInfo.put("modeuuid", UUID.randomUUID().toString());
                    dateInfo.put("modedatacreater", "1");
                    dateInfo.put("modedatacreatertype", "0");
                    // The current "date time" string is split on its space into separate creation
                    // date and time values.
                    dateInfo.put("modedatacreatedate", DateUtil.getCurrentTime().split(" ")[0]);
                    dateInfo.put("modedatacreatetime", DateUtil.getCurrentTime().split(" ")[1]);
                    dateInfo.put("rlmc", calendarId);
                    dateInfo.put("nd", yearStr);
                    dateInfo.put("szjg", org);
                    // Weekday membership is tested with String.contains on the setting text, so xq
                    // "5" matches a setting such as "5,6". A day that getDayType already typed "1"
                    // keeps that type.
                    if("0".equals(restDaySetting) && doubleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))){
                        // 双休
                        dateInfo.put("rqlx", "2");
                    }else if("2".equals(restDaySetting) && singleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))){
                        // 单休
                        dateInfo.put("rqlx", "2");
                    }else if("1".equals(restDaySetting)){
                        // 大小周
                        if(doubleRestSign && doubleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))){
                            dateInfo.put("rqlx", "2");
                        }else if(!doubleRestSign && singleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))){
                            dateInfo.put("rqlx", "2");
                        }
                        // The flip happens after Sunday (xq "6") has been marked, so the following
                        // Monday starts the other list. A year that begins midweek therefore keeps
                        // its first partial week on the initial pattern.
                        if("6".equals(dateInfo.get("xq"))){
                            // 周日切换
                            doubleRestSign = !doubleRestSign;
                        }
                    }
                    dateInfoList.add(dateInfo);
                    // Rolls over month ends, so the day after January 31 becomes February 1.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            // Clears this calendar's rows for the year so a rerun replaces them instead of
            // duplicating them. calendarId only reaches this line after passing the digit check.
            // The delete's result is only logged and does not stop the insert.
            String delSql = "delete from uf_jcl_kq_rlxx where rlmc = " + calendarId + " and nd = " + yearStr;
            boolean delSign = DbTools.update(delSql);
            bs.writeLog("delSign : " + delSign + ", delSql : " + delSql);
            String tableName = "uf_jcl_kq_rlxx";
            if(dateInfoList.size() > 0){
                bs.writeLog("入库开始---");
                boolean insertSign = CommonUtil.insertBatch(dateInfoList, tableName);
                bs.writeLog("insertSign : " + insertSign);
                // status is the string form of the insert result, "true" or "false".
                result.put("status", String.valueOf(insertSign));
                result.put("message", insertSign ? "初始化成功" : "初始化失败， 插入新数据未成功");
            }else{
                result.put("status", "false");
                result.put("message", "初始化失败, 未生成新数据");
            }
        }else{
            result.put("status", "false");
            result.put("message", "初始化失败, 日历信息不存在");
        }
        return result;
    }

    /**
     * @description: 大小周模式检测一月份第一周跨年，决定休息的放式
     * @param: [year, calendarId, doubleRestSign]
     * @returns boolean
     */
    private boolean checkFirstWeekRest(int year, String calendarId, boolean doubleRestSign) {
        // Works out w, the weekday index of January 1 (Monday 0 to Sunday 6).
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, 0, 1);
        String firstDayWeek = getWeek(calendar);
        int lastYear = year - 1;
        int firstIndex = Integer.parseInt(firstDayWeek);
        List<String> lastWeekDays = new ArrayList<>();
        // Collects the dates from 31−w down to 25−w in the previous December, which is the last
        // full Monday-to-Sunday week before the week holding January 1. For example, January 1 on
        // a Wednesday gives w 2 and the days 29 down to 23. Each day number is at least 19, so it
        // always has two digits, as the yyyy-MM-dd format requires.
        for(int i = 1; i <= 7; i++){
            lastWeekDays.add(lastYear + "-12-" + (31 - firstIndex));
            firstIndex++;
        }
        // Only finds rows already generated for last year. calendarId is numeric here because the
        // caller reaches this method only after the digit check.
        String sql = "select * from uf_jcl_kq_rlxx where rlmc = " + calendarId + " and nd =" + lastYear + " and rq in ('" + String.join("','", lastWeekDays) + "')";
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        int restDayNum = 0;
        // Two or more rqlx "2" days in that week means it used the dzxxr list, so the new year
        // starts on xzxxr (false); fewer returns true. Days typed "1" are not counted. If no rows
        // exist, the caller's setting is kept.
        if(data.size() > 0){
            for(Map<String, Object> map : data){
                if(Util.null2String(map.get("rqlx")).equals("2")){
                    restDayNum ++;
                }
            }
            return !(restDayNum >= 2);
        }
        return doubleRestSign;
    }

    /**
     * Fills one day's row from the calendar's current day. rq is yyyy-MM-dd, nlrq comes from
     * traditionLunarDay, and xq comes from getWeek. mc is the solar-term text with its spaces
     * removed, followed by any festival names. rqlx comes from getDayType.
     */
    private Map<String, Object> createDateInfo(Calendar calendar){
        Map<String, Object> dateInfo = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String solarDate = sdf.format(calendar.getTime());
        LunarCalendar lunarCalendar = new LunarCalendar(calendar);
        String lunarDate = lunarCalendar.traditionLunarDay();

        String wn = getWeek(calendar);

        String mc = "";
        SolarTermsUtil solarTermsUtil = new SolarTermsUtil(calendar);
        String termInfo = solarTermsUtil.getSolartermsMsg();

        // Festival names are appended straight after the term text with no separator, so a day
        // that has both gets one joined string.
        if(!termInfo.equals("")){
            mc = termInfo.replace(" ", "");
        }
        String holidayInfo = getHolidayInfo(calendar, lunarCalendar);
        if (!holidayInfo.equals("")) {
            mc += holidayInfo;
        }
        String dayType = getDayType(wn, mc);
        dateInfo.put("rq", solarDate);
        dateInfo.put("nlrq", lunarDate);
        dateInfo.put("xq", wn);
        // An empty name is stored as null rather than as an empty string.
        dateInfo.put("mc", mc.equals("") ? null : mc);
        dateInfo.put("rqlx", dayType);

        return dateInfo;
    }

    /**
     * Returns "1" when mc contains any listed name as a substring, and "0" otherwise.
     * getHolidayInfo never produces 清明, so that name can only match through the solar-term text.
     */
    private String getDayType(String wn, String mc) {
        String dayType = "0";
        List<String> realHolidayList = new ArrayList<>();
        realHolidayList.add("春节");
        realHolidayList.add("元旦节");
        realHolidayList.add("劳动节");
        realHolidayList.add("国庆节");
        realHolidayList.add("端午节");
        realHolidayList.add("中秋节");
        realHolidayList.add("清明");
        for(String holiday : realHolidayList){
            if(mc.contains(holiday)){
                dayType = "1";
                break;
            }
        }
        return dayType;
    }

    /**
     * Checks fixed Gregorian month-day pairs first, then lunar ones, and concatenates every match
     * in that order. For example, a Gregorian date that is also lunar month 1 day 1 gets both
     * names joined together.
     */
    private String getHolidayInfo(Calendar calendar, LunarCalendar lunarCalendar) {
        String holidayInfo = "";
        // 获取当前公历月日
        int solarMonth = calendar.get(Calendar.MONTH) + 1;
        int solarDay = calendar.get(Calendar.DAY_OF_MONTH);

        // 检查当前日期是否为节假日
        if(solarMonth == 1 && solarDay == 1){
            holidayInfo += "元旦节";
        }
        if (solarMonth == 2 && solarDay == 14) {
            holidayInfo += "情人节";
        }
        if (solarMonth == 3 && solarDay == 8) {
            holidayInfo += "妇女节";
        }
        if (solarMonth == 3 && solarDay == 12) {
            holidayInfo += "植树节";
        }
        if (solarMonth == 4 && solarDay == 1) {
            holidayInfo += "愚人节";
        }
        if (solarMonth == 5 && solarDay == 1) {
            holidayInfo += "劳动节";
        }
        if (solarMonth == 5 && solarDay == 4) {
            holidayInfo += "中国青年节";
        }
        if (solarMonth == 6 && solarDay == 1) {
            holidayInfo += "儿童节";
        }
        if (solarMonth == 7 && solarDay == 1) {
            holidayInfo += "建党节";
        }
        if (solarMonth == 8 && solarDay == 1) {
            holidayInfo += "建军节";
        }
        if (solarMonth == 9 && solarDay == 10) {
            holidayInfo += "教师节";
        }
        if (solarMonth == 10 && solarDay == 1) {
            holidayInfo += "国庆节";
        }

        // 获取当前农历月日
        int lunarMonth = lunarCalendar.getMonth();
        int lunarDay = lunarCalendar.getDay();

        // 检查当前日期是否为节假日
        if (lunarMonth == 1 && lunarDay == 1) {
            holidayInfo += "春节";
        }
        if (lunarMonth == 1 && lunarDay == 15) {
            holidayInfo += "元宵节";
        }
        if (lunarMonth == 5 && lunarDay == 5) {
            holidayInfo += "端午节";
        }
        if (lunarMonth == 7 && lunarDay == 7) {
            holidayInfo += "七夕节";
        }
        if (lunarMonth == 8 && lunarDay == 15) {
            holidayInfo += "中秋节";
        }
        if (lunarMonth == 9 && lunarDay == 9) {
            holidayInfo += "重阳节";
        }
        // The last day of lunar month 12 is detected by comparing the day against that month's
        // length from LunarCalendar.monthDays, because the length varies from year to year.
        if (lunarMonth == 12) {
            int monthDays = LunarCalendar.monthDays(lunarCalendar.getYear(), lunarMonth);
            if (monthDays == lunarDay) {
                holidayInfo += "除夕";
            }
        }
        return holidayInfo;
    }

    /**
     * Turns DAY_OF_WEEK (Sunday 1 through Saturday 7) into Monday 0 through Saturday 5 by
     * subtracting 2. Sunday's result of −1 is wrapped to 6.
     */
    public static String getWeek(Calendar cal) {

        int wday = cal.get(Calendar.DAY_OF_WEEK) - 2;
        if (wday < 0)
            wday = 6;
        return String.valueOf(wday);
    }
}
