/*
 * Shared helpers for attendance analysis. They scan the classpath for implementations of an
 * interface, read form-mode table ids and insert rows, pick one effective schedule per date and
 * read calendar date types. Most of the code is time arithmetic that turns schedule segments (text
 * times plus a belonging-day flag) into absolute timestamps. getkssjTime and getjssjTime are the
 * base for the earliest and latest clock times, the clock points, the overlaps and the
 * rest-adjusted minute totals. Durations are converted to minutes, with a day counted as 8 hours,
 * and then to an accounting unit rounded to a step. The arithmetic helpers go through BigDecimal
 * to avoid binary float drift.
 */
package com.engine.jucailinkq.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.ClassBelongToEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.attendance.enums.ClockPointEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class Utils<T> {
    private static final Logger log = LoggerFactory.getLogger(Utils.class);

    /**
     * Used by getIntersectionTime to turn clipped bounds back into text that includes seconds.
     */
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 获取接口所在包下该接口的所有实现类的实例
     */
    public <E> List<E> getAllClassByInterface(Class<E> clazz) {
        List<E> result = Lists.newArrayList();
        // Only the interface's own package is scanned, not its subpackages.
        String packageName = clazz.getPackage().getName();
        String path = packageName.replace('.', '/');
        List<String> classNames = Lists.newArrayList();
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if (classLoader == null) {
                classLoader = clazz.getClassLoader();
            }
            Enumeration<URL> resources = classLoader.getResources(path);
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    JarFile jarFile = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        // The check for a later '/' skips entries in subpackages; for example,
                        // path com/x excludes com/x/sub/A.class.
                        if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                            classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                } else if ("file".equals(url.getProtocol())) {
                    // The file URL is decoded because characters such as spaces come
                    // percent-encoded. listFiles returns null when the path is not a directory.
                    File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
                    for (File file : files == null ? new File[0] : files) {
                        if (file.isFile() && file.getName().endsWith(".class")) {
                            classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
                        }
                    }
                }
            }
            for (String className : classNames) {
                // Inner and anonymous classes, whose names contain '$', are skipped.
                if (className.contains("$")) {
                    continue;
                }
                // Loading with initialize=true runs each class's static initializers.
                Class<?> cls = Class.forName(className, true, classLoader);
                if (clazz.isAssignableFrom(cls) && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
                    // Each match is built with its no-arg constructor. Any exception during the
                    // scan ends it, and the list then holds only the instances made before the
                    // failure.
                    result.add(clazz.cast(cls.newInstance()));
                }
            }
        } catch (Exception e) {
            log.error("getAllClassByInterface error : [{}]", e);
        }
        return result;
    }

    /**
     * 获取表单建模的表名和模块id
     *
     * @return key:表名 value:模块id
     */
    public static Map<String, String> getFormmodeIdMap() {
        // Rows come sorted by module id, so putIfAbsent below keeps the lowest module id when
        // several modules share one form table.
        String sql = "select a.id, b.tablename from modeinfo a join workflow_bill b on a.formid=b.id order by a.id";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);
        Map<String, String> resultMap = Maps.newHashMap();
        for (Map<String, Object> data : dataList) {
            // Table names are lowercased, so lookups must use lowercase names.
            resultMap.putIfAbsent(Util.null2String(data.get("tablename")).toLowerCase(), Util.null2String(data.get("id")));
        }
        return resultMap;
    }

    /**
     * 插入建模表数据，并补充建模数据字段
     */
    public static boolean InsertFormTable(String tableName, Map<String, Object> dataMap, Map<String, String> formmodeIdMap) {
        // The data is copied, so the caller's map is not changed by the added system fields.
        Map<String, Object> insertMap = Maps.newLinkedHashMap(dataMap);
        String now = DateUtil.getCurrentTime();
        // formmodeid is null when the table is not in the map.
        insertMap.put("formmodeid", formmodeIdMap.get(tableName));
        insertMap.put("modeuuid", UUID.randomUUID().toString());
        insertMap.put("modedatacreater", "1");
        insertMap.put("modedatacreatertype", "0");
        // The current time string is split at its first space into the date and time columns.
        insertMap.put("modedatacreatedate", now.split(" ")[0]);
        insertMap.put("modedatacreatetime", now.split(" ")[1]);
        return CommonUtil.makeInsertSql(tableName, insertMap);
    }

    /**
     * 解析json数组
     */
    public static List<Map<String, String>> resolveList_Map(String json) {
        return JSON.parseObject(json, new TypeReference<List<Map<String, String>>>() {
        });
    }

    /**
     * 每个日期只保留一条生效的排班：排班途径优先级高的生效，相同时取最新排的
     */
    public static List<Map<String, Object>> getSchedulingList(List<Map<String, Object>> dataList) {
        // Rows are ordered by pbtj as an integer, then by pbrq plus pbsj as text, then by id. The
        // row that compares greatest is the one kept.
        Comparator<Map<String, Object>> comparator = Comparator
                .comparingInt((Map<String, Object> e) -> Util.getIntValue(Util.null2String(e.get("pbtj"))))
                .thenComparing(e -> Util.null2String(e.get("pbrq")) + " " + Util.null2String(e.get("pbsj")))
                .thenComparingInt(e -> Util.getIntValue(Util.null2String(e.get("id"))));
        // The TreeMap keyed by bcrq returns one row per date, in ascending text order of the date.
        Map<String, Map<String, Object>> dateMap = new TreeMap<>();
        for (Map<String, Object> data : dataList) {
            String bcrq = Util.null2String(data.get("bcrq"));
            Map<String, Object> old = dateMap.get(bcrq);
            // Using >= means an exact tie keeps the later row in the list. Example: two rows for
            // one bcrq with pbtj 1 and 2 keep the pbtj 2 row.
            if (old == null || comparator.compare(data, old) >= 0) {
                dateMap.put(bcrq, data);
            }
        }
        return Lists.newArrayList(dateMap.values());
    }

    /**
     * 获取日历中日期的日期类型
     */
    public static String getDateType(String date, String calendarId) {
        String sql = "select rqlx from uf_jcl_kq_rlxx where rlmc=? and rq=?";
        Map<String, Object> dataMap = DbTools.getSqlToMap(sql, calendarId, date);
        return Util.null2String(dataMap.get("rqlx"));
    }

    /**
     * 获取分部默认日历中日期的日期类型
     */
    public static String getDefaultDateType(String subcompanyId, String date) {
        // Only the subcompany's calendar flagged mrrl='1' is used.
        String sql = "select b.rqlx from uf_jcl_kq_rlmc a join uf_jcl_kq_rlxx b on b.rlmc=a.id where a.mrrl='1' and a.szjg=? and b.rq=?";
        Map<String, Object> dataMap = DbTools.getSqlToMap(sql, subcompanyId, date);
        return Util.null2String(dataMap.get("rqlx"));
    }

    /**
     * 获取分部默认日历中某年的日期
     */
    public static List<Map<String, Object>> getDefaultDateList(String subcompanyId, String year) {
        // Returns every date row of the subcompany's default calendar for the given year.
        String sql = "select b.nd,b.rq,b.nlrq,b.rqlx,b.xq,b.rlmc from uf_jcl_kq_rlmc a join uf_jcl_kq_rlxx b on b.rlmc=a.id where a.mrrl='1' and a.szjg=? and b.nd=?";
        return DbTools.getSqlToList(sql, subcompanyId, year);
    }

    /**
     * 班段所在日期，根据归属日期前移或后移一天
     */
    private static String getClassDate(Map<String, Object> scheduleMap, String analysisDate) {
        // A gsrq of yesterday moves the segment to the day before analysisDate and next day moves
        // it to the day after. Any other value keeps analysisDate.
        String gsrq = Util.null2String(scheduleMap.get("gsrq"));
        if (ClassBelongToEnum.YESTERDAY.getKey().equals(gsrq)) {
            return DateUtil.beforeDay(analysisDate, 1);
        } else if (ClassBelongToEnum.NEXTDAY.getKey().equals(gsrq)) {
            return DateUtil.AfterDay(analysisDate, 1);
        }
        return analysisDate;
    }

    /**
     * 班段开始时间 yyyy-MM-dd HH:mm
     */
    public static String getkssjTime(Map<String, Object> scheduleMap, String analysisDate) {
        return getClassDate(scheduleMap, analysisDate) + " " + Util.null2String(scheduleMap.get("dtkssj"));
    }

    /**
     * 班段结束时间 yyyy-MM-dd HH:mm，结束时间不大于开始时间时为跨天
     */
    public static String getjssjTime(Map<String, Object> scheduleMap, String analysisDate) {
        String classDate = getClassDate(scheduleMap, analysisDate);
        String dtkssj = Util.null2String(scheduleMap.get("dtkssj"));
        String dtjssj = Util.null2String(scheduleMap.get("dtjssj"));
        // HH:mm text compares in time order when both values are zero-padded. An end equal to or
        // before the start means the segment crosses midnight. Example: 22:00–06:00 ends on the
        // next day, and 08:00–08:00 spans 24 hours.
        if (dtjssj.compareTo(dtkssj) <= 0) {
            classDate = DateUtil.AfterDay(classDate, 1);
        }
        return classDate + " " + dtjssj;
    }

    /**
     * 最早打卡时间：班段开始时间减去提前打卡分钟数（未设置为60分钟）
     */
    public static String getkssjEarliestTime(Map<String, Object> scheduleMap, String analysisDate) {
        String tqdkfzs = Util.null2String(scheduleMap.get("tqdkfzs"));
        // An unset value defaults to 60 minutes, and a non-numeric value makes parseInt throw.
        // Example: a start of 08:30 with 30 gives 08:00.
        return DateUtil.beforeMinutes(getkssjTime(scheduleMap, analysisDate), "".equals(tqdkfzs) ? 60 : Integer.parseInt(tqdkfzs));
    }

    /**
     * 最晚打卡时间：班段结束时间加上推后打卡分钟数（未设置为60分钟）
     */
    public static String getjssjLastestTime(Map<String, Object> scheduleMap, String analysisDate) {
        String thdkfzs = Util.null2String(scheduleMap.get("thdkfzs"));
        // Mirrors the earliest-time rule: the segment end plus thdkfzs minutes, or 60 when unset.
        return DateUtil.AfterMinutes(getjssjTime(scheduleMap, analysisDate), "".equals(thdkfzs) ? 60 : Integer.parseInt(thdkfzs));
    }

    public static String installTime(String date, String time) {
        return date + " " + time;
    }

    public static boolean dateGreaterThan(String time1, String time2) {
        // Strictly later only; equal times give false.
        return DateUtil.getTime(time1).compareTo(DateUtil.getTime(time2)) > 0;
    }

    /**
     * 是否休息、就餐班段
     */
    public static boolean ifRestClassSegment(String bdlx) {
        return ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(bdlx) || ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(bdlx)
                || ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(bdlx);
    }

    /**
     * 是否请假、出差班段
     */
    public static boolean ifAskforOrEvctionClassSegment(String bdlx) {
        return ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx) || ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx);
    }

    /**
     * 是否加班班段
     */
    public static boolean ifOverTimeClassSegment(String bdlx) {
        return ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx) || ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx)
                || ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey().equals(bdlx) || ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx);
    }

    /**
     * 班段类型对应的作用时段
     */
    public static String getWorkFor(String bdlx) {
        // Segment types not in this table, such as rest segments, map to "".
        String[][] workFor = {
                {ClassSegmentTypeEnum.WORK_TIME.getKey(), WorkForTimeEnum.WORK_TIME.getKey()},
                {ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey(), WorkForTimeEnum.DELAY_TO_WORK_OVERTIME.getKey()},
                {ClassSegmentTypeEnum.EARLY_OVERTIME.getKey(), WorkForTimeEnum.EARLY_TO_WORK_OVERTIME.getKey()},
                {ClassSegmentTypeEnum.OVERTIME_PLAN.getKey(), WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey()},
                {ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey(), WorkForTimeEnum.LEAVE_TIME.getKey()},
                {ClassSegmentTypeEnum.EVECTION.getKey(), WorkForTimeEnum.EVECTION.getKey()},
                {ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey(), WorkForTimeEnum.OVERTIME_IN_CLASS.getKey()}};
        for (String[] item : workFor) {
            if (item[0].equals(bdlx)) {
                return item[1];
            }
        }
        return "";
    }

    /**
     * 获取与时间相等、之前最近、之后最近的打卡记录
     */
    public static Map<ClockPointEnum, Map<String, Object>> getNearestClcokInTimeCmd(String time, List<Map<String, Object>> clockInTimeList) {
        // Done in one pass, without sorting. EQUAL keeps the first exact match, BEFORE the latest
        // record strictly earlier and AFTER the earliest record strictly later. A key is absent
        // when no record fits. Example: point 09:00 and records 08:50, 08:55, 09:00, 09:10 give
        // BEFORE 08:55, EQUAL 09:00 and AFTER 09:10.
        Map<ClockPointEnum, Map<String, Object>> resultMap = Maps.newHashMap();
        LocalDateTime pointTime = DateUtil.getTime(time);
        LocalDateTime beforeTime = null;
        LocalDateTime afterTime = null;
        for (Map<String, Object> clockInTime : clockInTimeList) {
            LocalDateTime signTime = DateUtil.getTime(clockInTime.get("signdate") + " " + clockInTime.get("signtime"));
            int compare = signTime.compareTo(pointTime);
            if (compare == 0) {
                resultMap.putIfAbsent(ClockPointEnum.EQUAL, clockInTime);
            } else if (compare < 0 && (beforeTime == null || signTime.compareTo(beforeTime) > 0)) {
                beforeTime = signTime;
                resultMap.put(ClockPointEnum.BEFORE, clockInTime);
            } else if (compare > 0 && (afterTime == null || signTime.compareTo(afterTime) < 0)) {
                afterTime = signTime;
                resultMap.put(ClockPointEnum.AFTER, clockInTime);
            }
        }
        return resultMap;
    }

    /**
     * 将排班转换为打卡点（加班班段的打卡点不记录到出勤结果），请假和出差的开始为下班卡点，结束为上班卡点
     */
    public static List<ClockPointDTO> converToClockPointBySchedule(List<Map<String, Object>> scheduleList, String analysisDate) {
        List<ClockPointDTO> clockPointList = Lists.newArrayList();
        for (Map<String, Object> scheduleMap : scheduleList) {
            String bdlx = Util.null2String(scheduleMap.get("bdlx"));
            // For leave and business-trip segments, the start becomes an END point and the end
            // becomes a START point.
            boolean inverse = ifAskforOrEvctionClassSegment(bdlx);
            // Overtime segments still produce points but are flagged not to be recorded in the
            // attendance result.
            boolean record = !ifOverTimeClassSegment(bdlx);
            clockPointList.add(ClockPointDTO.builder().classTime(getkssjTime(scheduleMap, analysisDate))
                    .pointType(inverse ? ClockPointEnum.END : ClockPointEnum.START).record(record).classSegmentType(bdlx).build());
            clockPointList.add(ClockPointDTO.builder().classTime(getjssjTime(scheduleMap, analysisDate))
                    .pointType(inverse ? ClockPointEnum.START : ClockPointEnum.END).record(record).classSegmentType(bdlx).build());
        }
        // List.sort is stable, so points at the same time keep schedule order. Example: work
        // 08:00–12:00 then leave 10:00–12:00 gives 08:00 START, 10:00 END, 12:00 END (work), 12:00
        // START (leave).
        clockPointList.sort(Comparator.comparing(e -> DateUtil.getTime(e.getClassTime())));
        return clockPointList;
    }

    /**
     * 两个时间段重叠的分钟数
     */
    private static int overlapMinutes(String start1, String end1, String start2, String end2) {
        // The overlap runs from the later start to the earlier end, and there is none if that
        // range is empty. Example: 08:00–12:00 against 11:30–13:00 gives 30 minutes. toMinutes
        // drops leftover seconds.
        LocalDateTime start = max(DateUtil.getTime(start1), DateUtil.getTime(start2));
        LocalDateTime end = min(DateUtil.getTime(end1), DateUtil.getTime(end2));
        return start.compareTo(end) < 0 ? (int) Duration.between(start, end).toMinutes() : 0;
    }

    private static LocalDateTime max(LocalDateTime a, LocalDateTime b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    private static LocalDateTime min(LocalDateTime a, LocalDateTime b) {
        return a.compareTo(b) <= 0 ? a : b;
    }

    /**
     * 时间段与休息、就餐班段重叠的分钟数
     */
    public static int dinnerTime(String startTime, String endTime, List<Map<String, Object>> scheduleList, String analysisDate) {
        int minutes = 0;
        for (Map<String, Object> scheduleMap : scheduleList) {
            // Only rest or dining segments with a start time count, and the overlap of each one is
            // added to the total.
            if (ifRestClassSegment(Util.null2String(scheduleMap.get("bdlx"))) && !"".equals(Util.null2String(scheduleMap.get("dtkssj")))) {
                minutes += overlapMinutes(startTime, endTime, getkssjTime(scheduleMap, analysisDate), getjssjTime(scheduleMap, analysisDate));
            }
        }
        return minutes;
    }

    /**
     * 扣除休息时间后的时长（分钟）
     */
    public static int removeRestTime(String kssj, String jssj, List<Map<String, Object>> scheduleList, String analysisDate) {
        // Example: 08:00–17:00 with a 12:00–13:00 lunch segment gives 540 − 60 = 480 minutes.
        return DateUtil.getBetWeenMinutes(kssj, jssj) - dinnerTime(kssj, jssj, scheduleList, analysisDate);
    }

    /**
     * 时间段和请假时段重叠部分在扣除休息时间后的时长（分钟）
     */
    public static int getIntersectionTime(String kssj, String jssj, Map<String, Object> leaveMap, List<Map<String, Object>> scheduleList, String analysisDate) {
        // The span is clipped to the leave's kssj/jssj. A clipped span that is empty or reversed
        // gives 0 before any rest is removed.
        LocalDateTime start = max(DateUtil.getTime(kssj), DateUtil.getTime(Util.null2String(leaveMap.get("kssj"))));
        LocalDateTime end = min(DateUtil.getTime(jssj), DateUtil.getTime(Util.null2String(leaveMap.get("jssj"))));
        if (start.compareTo(end) >= 0) {
            return 0;
        }
        return removeRestTime(start.format(SECOND), end.format(SECOND), scheduleList, analysisDate);
    }

    /**
     * 时间段与记录（ksrq kssj ~ jsrq jssj）重叠的分钟数
     */
    public static int getStartAndEndTime(String kssj, String jssj, Map<String, Object> dataMap) {
        // The record's bounds are built from ksrq + kssj and jsrq + jssj. No rest time is removed
        // here.
        return overlapMinutes(kssj, jssj, dataMap.get("ksrq") + " " + dataMap.get("kssj"), dataMap.get("jsrq") + " " + dataMap.get("jssj"));
    }

    /**
     * 各班段类型扣除休息时间后的时长（分钟），key:班段类型
     */
    public static Map<String, Object> getClassSegmentTimeProportion(List<Map<String, Object>> scheduleList, String analysisDate) {
        Map<String, Object> resultMap = Maps.newHashMap();
        for (Map<String, Object> scheduleMap : scheduleList) {
            String bdlx = Util.null2String(scheduleMap.get("bdlx"));
            if (!ifRestClassSegment(bdlx)) {
                // Example: work segments 08:00–12:00 and 13:00–17:00 with no rest overlap merge to
                // 480 under the work type.
                int minutes = removeRestTime(getkssjTime(scheduleMap, analysisDate), getjssjTime(scheduleMap, analysisDate), scheduleList, analysisDate);
                resultMap.merge(bdlx, minutes, (a, b) -> (int) a + (int) b);
            }
        }
        return resultMap;
    }

    /**
     * 请假、出差时段与各班段类型重叠并扣除休息时间后的时长（分钟），key:班段类型
     */
    public static Map<String, Object> getAskLeaveAndEvctionProportion(String kssj, String jssj, List<Map<String, Object>> scheduleList, String analysisDate) {
        Map<String, Object> resultMap = Maps.newHashMap();
        // The leave span is wrapped in a map so that getIntersectionTime can be reused.
        Map<String, Object> leaveMap = Maps.newHashMap();
        leaveMap.put("kssj", kssj);
        leaveMap.put("jssj", jssj);
        for (Map<String, Object> scheduleMap : scheduleList) {
            String bdlx = Util.null2String(scheduleMap.get("bdlx"));
            // Rest segments and the leave or trip segments themselves are skipped, so only the
            // segments the leave covers are measured.
            if (!ifRestClassSegment(bdlx) && !ifAskforOrEvctionClassSegment(bdlx)) {
                int minutes = getIntersectionTime(getkssjTime(scheduleMap, analysisDate), getjssjTime(scheduleMap, analysisDate), leaveMap, scheduleList, analysisDate);
                // Types with no overlap are left out of the result instead of being stored as 0.
                if (minutes > 0) {
                    resultMap.merge(bdlx, minutes, (a, b) -> (int) a + (int) b);
                }
            }
        }
        return resultMap;
    }

    /**
     * 时长折算为分钟，按每天8小时折算
     */
    public static double converTimeToMinute(double time, String unit) {
        // Example: 1.5 days gives 720 minutes. An unknown unit gives 0.
        if (AccountingUnitEnum.DAY.getKey().equals(unit)) {
            return multiply(time, 8 * 60);
        } else if (AccountingUnitEnum.HOUR.getKey().equals(unit)) {
            return multiply(time, 60);
        } else if (AccountingUnitEnum.MINUTES.getKey().equals(unit)) {
            return time;
        }
        return 0;
    }

    /**
     * 将时长折算为核算单位的时长，并按核算量向上取整
     *
     * @param hsl  核算量
     * @param hsdw 核算单位
     * @param time 时长
     * @param unit 时长的单位
     */
    public static double getItemduration(double hsl, String hsdw, int time, AccountingUnitEnum unit) {
        return itemduration(hsl, hsdw, time, unit, RoundingMode.CEILING);
    }

    /**
     * 将时长折算为核算单位的时长，并按核算量向下取整
     */
    public static double getItemdurationDown(double hsl, String hsdw, int time, AccountingUnitEnum unit) {
        return itemduration(hsl, hsdw, time, unit, RoundingMode.FLOOR);
    }

    private static double itemduration(double hsl, String hsdw, int time, AccountingUnitEnum unit, RoundingMode roundingMode) {
        // A per-occurrence unit counts 1 for any positive time, whatever its length.
        if (AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
            return time > 0 ? 1 : 0;
        }
        BigDecimal minutes = BigDecimal.valueOf(converTimeToMinute(time, unit.getKey()));
        BigDecimal duration = minutes;
        if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
            // Dividing to 10 decimal places keeps precision before rounding to the step.
            duration = minutes.divide(BigDecimal.valueOf(8 * 60), 10, RoundingMode.HALF_UP);
        } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
            duration = minutes.divide(BigDecimal.valueOf(60), 10, RoundingMode.HALF_UP);
        }
        // A step of zero or less returns the converted duration with no rounding.
        if (hsl <= 0) {
            return duration.doubleValue();
        }
        BigDecimal step = BigDecimal.valueOf(hsl);
        // The duration is counted in steps, rounded to a whole number of steps, then multiplied
        // back. Example: 70 minutes in hours with step 0.5 gives 2.333… steps, so 1.5 with CEILING
        // and 1.0 with FLOOR.
        return duration.divide(step, 10, RoundingMode.HALF_UP).setScale(0, roundingMode).multiply(step).doubleValue();
    }

    public static double convertDouble(Object value) {
        String str = Util.null2String(value);
        // Empty or null gives 0, while non-numeric text makes parseDouble throw.
        return "".equals(str) ? 0 : Double.parseDouble(str);
    }

    public static double add(double v1, double v2) {
        // BigDecimal.valueOf goes through the double's decimal text, so 0.1 + 0.2 gives 0.3.
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double multiply(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double divide(double v1, double v2) {
        // The result is rounded to 2 decimals with HALF_UP, so 1 / 3 gives 0.33. A zero divisor
        // throws ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), 2, RoundingMode.HALF_UP).doubleValue();
    }
}
