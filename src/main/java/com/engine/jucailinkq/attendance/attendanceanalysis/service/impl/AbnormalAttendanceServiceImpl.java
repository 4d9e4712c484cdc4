/*
 * Turns a single clock point into late or leave-early item records. beLate and leaveEarly pick the
 * comparison class time (elastic time when set), the segment whose tolerance applies via
 * getSegment, and the punch time via getClockTime. They then call abnormal with the interval
 * ordered so that a positive length means lateness or early leaving. abnormal subtracts rest time,
 * drops intervals within tolerance, picks an item by a three-step fallback, applies
 * starting-duration rounding and converts minutes into the item's accounting unit.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.LeaveEarlyItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.AbnormalAttendanceService;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.SystemItemEnum;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 迟到、早退、旷工
 */
public class AbnormalAttendanceServiceImpl extends Service implements AbnormalAttendanceService {
    private static final Logger log = LoggerFactory.getLogger(AbnormalAttendanceServiceImpl.class);

    @Override
    public Map<String, Object> fullDayAbsenteeism(Map<String, Object> params) {
        return null;
    }

    /**
     * 迟到：[上班时间(弹性时间), 打卡时间]
     */
    @Override
    public List<Map<String, Object>> beLate(Map<String, Object> params) {
        // params must carry point, clcokInTimeData, classInfo, scheduleResult, attendanceItems and
        // analysisDate; each is read without a presence check.
        ClockPointDTO point = (ClockPointDTO) params.get("point");
        Map<String, Object> clcokInTimeData = (Map<String, Object>) params.get("clcokInTimeData");
        String classTime = Util.null2String(point.getElasticTime()).equals("") ? point.getClassTime() : point.getElasticTime();
        //请假、出差结束后返岗，在合理分钟数内不算迟到
        Map<String, Object> segment = getSegment(params, point, "dtjssj");
        // The late interval runs from class time to punch: class 09:00 with a punch at 09:20 gives
        // 20 minutes before rest removal, while a punch before 09:00 gives a non-positive length
        // and no record.
        return abnormal(params, segment, classTime, getClockTime(clcokInTimeData), AttendanceItemTypeEnum.LATE, Util.getIntValue(Util.null2String(segment.get("thfghlfzs"))));
    }

    /**
     * 早退：[打卡时间, 下班时间(弹性时间)]
     */
    @Override
    public List<Map<String, Object>> leaveEarly(Map<String, Object> params) {
        ClockPointDTO point = (ClockPointDTO) params.get("point");
        Map<String, Object> clcokInTimeData = (Map<String, Object>) params.get("clcokInTimeData");
        String classTime = Util.null2String(point.getElasticTime()).equals("") ? point.getClassTime() : point.getElasticTime();
        //请假、出差开始前离岗，在合理分钟数内不算早退
        Map<String, Object> segment = getSegment(params, point, "dtkssj");
        // Argument order is reversed relative to beLate, with the punch first and class time
        // second, so punching 17:40 for an 18:00 end gives 20 minutes.
        return abnormal(params, segment, getClockTime(clcokInTimeData), classTime, AttendanceItemTypeEnum.LEAVE_EARLY, Util.getIntValue(Util.null2String(segment.get("tqlghlfzs"))));
    }

    private String getClockTime(Map<String, Object> clcokInTimeData) {
        // Joins signdate and signtime with a space and keeps at most 16 characters, which drops
        // the seconds from a yyyy-MM-dd HH:mm:ss value.
        String clockTime = clcokInTimeData.get("signdate") + " " + clcokInTimeData.get("signtime");
        return clockTime.length() > 16 ? clockTime.substring(0, 16) : clockTime;
    }

    /**
     * 请假、出差的打卡点取请假、出差班段，其他取打卡点所在班段
     */
    private Map<String, Object> getSegment(Map<String, Object> params, ClockPointDTO point, String timeKey) {
        Map<String, Object> classInfo = (Map<String, Object>) params.get("classInfo");
        // Points outside leave or evection segments always use the day's classInfo for tolerance
        // and item lookup.
        if (!Utils.ifAskforOrEvctionClassSegment(Util.null2String(point.getClassSegmentType()))) {
            return classInfo;
        }
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        // The time part after the space is matched against the segment's dtjssj or dtkssj; when no
        // segment of the same type matches, classInfo is used.
        String time = point.getClassTime().split(" ")[1];
        return scheduleResult.stream().filter(e -> point.getClassSegmentType().equals(e.get("bdlx")) && time.equals(e.get(timeKey)))
                .findFirst().orElse(classInfo);
    }

    private List<Map<String, Object>> abnormal(Map<String, Object> params, Map<String, Object> classInfo, String startTime, String endTime,
                                               AttendanceItemTypeEnum itemType, int reasonableMinutes) {
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> resultList = Lists.newArrayList();
        //扣除休息时间后的异常分钟数
        int between = Utils.removeRestTime(startTime, endTime, scheduleResult, analysisDate);
        // Zero, negative or within-tolerance lengths give an empty list: with tolerance 5, 5
        // abnormal minutes produce nothing, while 6 minutes produce a record for all 6.
        if (between <= 0 || between <= reasonableMinutes) {
            return resultList;
        }
        Map<String, Object> itemParams = Maps.newHashMap();
        itemParams.put("attendanceItems", attendanceItems);
        itemParams.put("time", between);
        itemParams.put("rqlx", classInfo.get("rqlx"));
        itemParams.put("workfor", Utils.getWorkFor(Util.null2String(classInfo.get("bdlx"))));
        // Item choice falls back in order: the late or leave-early item for rqlx and workfor, then
        // an absenteeism item, then the system missing-absenteeism item.
        List<Map<String, Object>> items = Lists.newArrayList();
        if (itemType == AttendanceItemTypeEnum.LATE) {
            items = (List<Map<String, Object>>) commandExecutor.execute(new BeLateItemCmd(itemParams)).get("attendanceItems");
        } else if (itemType == AttendanceItemTypeEnum.LEAVE_EARLY) {
            items = (List<Map<String, Object>>) commandExecutor.execute(new LeaveEarlyItemCmd(itemParams)).get("attendanceItems");
        }
        if (items.size() == 0) {
            //缺勤数据替代一下
            items = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(itemParams)).get("attendanceItems");
        }
        if (items.size() == 0) {
            //缺勤和迟到早退数据都没有，直接使用系统缺勤项目
            items = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
            if (items.size() == 0) {
                log.warn("no attendance item for {} : {} - {}", itemType, startTime, endTime);
                return resultList;
            }
            // These puts change the map held inside attendanceItems itself, so later users of that
            // list see these settings; they apply a starting duration of 1 with step 1.
            items.get(0).put("kczgsc", CheckBoxEnum.CHECKED.getKey());
            items.get(0).put("qbkcsc", "1");
            items.get(0).put("cckcbc", "1");
        }
        Map<String, Object> item = items.get(0);
        // hsl must be numeric text; only the first matching item is used.
        double hsl = Double.valueOf(Util.null2String(item.get("hsl")));
        String hsdw = Util.null2String(item.get("hsdw"));
        String kczgsc = Util.null2String(item.get("kczgsc"));
        if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
            //起步时长判断 1.未超出起步时长，则按起步时长计算 2.超出部分按超出扣除步长折算后，再加上起步时长
            int qbkcsc = Integer.valueOf(Util.null2String(item.get("qbkcsc")));
            int cckcbc = Integer.valueOf(Util.null2String(item.get("cckcbc")));
            // Example: with qbkcsc 30, 10 abnormal minutes bill 30; with 50 minutes, the 20 excess
            // minutes go through Utils.getItemduration with cckcbc as the step, and the
            // whole-minute part is added back to 30.
            if (between <= qbkcsc) {
                between = qbkcsc;
            } else {
                between = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(), between - qbkcsc, AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
            }
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("item", item.get("key"));
        // itemduration converts the possibly rounded minutes into hsdw at rate hsl; betweenMinutes
        // keeps the minutes used for that conversion.
        resultMap.put("itemduration", Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES));
        resultMap.put("betweenMinutes", between);
        resultMap.put("itemType", itemType);
        resultMap.put("hsdw", hsdw);
        resultMap.put("hsl", hsl);
        resultMap.put("kczgsc", kczgsc);
        resultMap.put("classStartTime", startTime);
        resultMap.put("classEndTime", endTime);
        resultList.add(resultMap);
        log.debug("abnormal : [{}]", resultMap);
        return resultList;
    }
}
