/*
 * Runs the daily attendance analysis for one user. Raw clock-ins are grouped by sign date,
 * scheduling results are loaded, clock points are regrouped for each analysed day, and each day
 * goes to analysis, which chooses between comprehensive working hours, no schedule, rest, full-day
 * leave or evection, and the full abnormality pipeline. attendanceAnalysis fetches schedules
 * itself and analyses yesterday and then the day before, while attendanceAnalysisForApi takes a
 * prepared schedule map and analyses one date. Both skip a date whose first stored result has sgsj
 * checked or sjzt equal to "3", and both store analysis's return value in the caller's
 * clockInTimeMap under that date.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.wrapper;

import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.UtilService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.ComprehensiveWorkingHourServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.jucailinkq.attendance.enums.ApplicableOrganizationEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 考勤分析类
 *
 */
public class AttendanceAnalysisWrapper extends Service {
    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisWrapper.class);
    /**
     * Collaborators are obtained through ServiceUtil.getService when the instance is created;
     * every path through analysis calls at least updateAttendanceResultWrapper, which does the
     * allowance handling first.
     */
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);
    private UpdateAttendanceResultWrapper updateAttendanceResultWrapper = ServiceUtil.getService(UpdateAttendanceResultWrapper.class);
    private ComprehensiveWorkingHourService comprehensiveWorkingHourService = ServiceUtil.getService(ComprehensiveWorkingHourServiceImpl.class);

    public void attendanceAnalysis(String userId, String nowDate,
                                   List<Map<String, Object>> dataList,
                                   List<Map<String, Object>> attendanceItems,
                                   List<Map<String, Object>> workHourItems,
                                   Map<String, Map<String, Object>> clockInTimeMap,
                                   List<Map<String, Object>> attendaceResult) {
        // Analyses yesterday first and then the day before, relative to nowDate. Schedules are
        // loaded once for the window from beforeFourDayDate to nowDate, and one getClockTimeParam
        // map is reused for both days with only its date changed. So the clockInTimeMap inside it
        // already holds yesterday's freshly stored entry when the earlier day is regrouped. The
        // caller's clockInTimeMap is changed in place.
        log.info("***********analysis userId:{} start***********", userId);
        log.info("clockInTimeDate : [{}]", dataList);
        String beforeFourDayDate = DateUtil.beforeDay(nowDate, 4);
        String beforeTwoDayDate = DateUtil.beforeDay(nowDate, 2);
        String beforeOneDayDate = DateUtil.beforeDay(nowDate, 1);
        // Starts as an empty map rather than null, so getClockInTime still receives a map when
        // there are no clock-ins.
        Map<String, List<Map<String, Object>>> collect = Maps.newHashMap();
        if (dataList != null && dataList.size() > 0) {
            // Null2String turns a missing signdate into a string key, so such rows form their own
            // group instead of failing the grouping.
            collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));
        }
        // 获取前四天到当天的排班信息
        Map<String, Object> classesParamMap = Maps.newHashMap();
        // The query targets person-level scheduling (pblx PERSONNEL, pbdx the user) over the whole
        // window, and it also carries the clock-in data, attendance items and clockInTimeMap.
        classesParamMap.put("tableName", "uf_pbjg");
        classesParamMap.put("startDate", beforeFourDayDate);
        classesParamMap.put("endDate", nowDate);
        classesParamMap.put("pblx", ApplicableOrganizationEnum.PERSONNEL.getKey());
        classesParamMap.put("pbdx", userId);
        classesParamMap.put("current", "1");
        classesParamMap.put("pageSize", 9999);
        classesParamMap.put("recurrence", 1);
        classesParamMap.put("clockInTimeMap", clockInTimeMap);
        classesParamMap.put("attendanceItems", attendanceItems);
        classesParamMap.put("clockInData", dataList);
        // The result is read for schedulingResultsMap, keyed by date, and for clockInTimeDataMap
        // of precomputed clock points; both are taken with unchecked casts.
        Map<String, Object> schedulMap = utilService.getSchedulingInFormation(classesParamMap);
        Map<String, List<Map<String, Object>>> schedulingResultsMap = (Map<String, List<Map<String, Object>>>) schedulMap.get("schedulingResultsMap");

        // 打卡点重新分组
        Map<String, Object> getClockTimeParam = Maps.newHashMap();
        // The date starts as yesterday and is overwritten before the second day is processed, so
        // the order of the two blocks below matters.
        getClockTimeParam.put("date", beforeOneDayDate);
        getClockTimeParam.put("clockInTimeList", dataList);
        getClockTimeParam.put("clockInTimeCollect", collect);
        getClockTimeParam.put("schedulingResultCollect", schedulingResultsMap);
        getClockTimeParam.put("clockInTimeMap", clockInTimeMap);
        getClockTimeParam.put("userId", userId);

        // Existing results are indexed by their rq date; toString is called on rq, so every entry
        // needs a non-null rq.
        Map<String, List<Map<String, Object>>> attendaceResultMap = Maps.newHashMap();
        if (attendaceResult != null && attendaceResult.size() > 0) {
            attendaceResultMap = attendaceResult.stream().collect(Collectors
                    .groupingBy(e -> e.get("rq").toString()));
        }
        // 1、分析昨天的考勤
        List<Map<String, Object>> beforeOneDayDateattendaceResult = attendaceResultMap.get(beforeOneDayDate);
        // A day is re-analysed unless its first stored result has sgsj checked or sjzt equal to
        // "3"; with no stored result it is always analysed. Only the first row for the date is
        // inspected.
        if (beforeOneDayDateattendaceResult == null || beforeOneDayDateattendaceResult.size() == 0
                || (!CheckBoxEnum.CHECKED.getKey().equals(beforeOneDayDateattendaceResult.get(0).get("sgsj"))
                && !"3".equals(beforeOneDayDateattendaceResult.get(0).get("sjzt")))) {
            List<Map<String, Object>> beforeOneDayClockInTimeList = utilService.getClockInTime(getClockTimeParam); // 昨天实际打卡时间
            Map<String, Object> recordDataTime1 = analysis(userId, beforeOneDayDate, beforeOneDayClockInTimeList,
                    schedulingResultsMap.get(beforeOneDayDate), attendanceItems, workHourItems, (Map<String, Object>) schedulMap.get("clockInTimeDataMap"));
            // The returned clock times are stored under the date; when analysis leaves through an
            // early exit, null is stored here.
            clockInTimeMap.put(beforeOneDayDate, recordDataTime1);
        }
        // 2、分析前天的考勤 前天 + 昨天打卡时间
        getClockTimeParam.put("date", beforeTwoDayDate);
        List<Map<String, Object>> beforeTwoDayDateattendaceResult = attendaceResultMap.get(beforeTwoDayDate);
        if (beforeTwoDayDateattendaceResult == null || beforeTwoDayDateattendaceResult.size() == 0
                || (!CheckBoxEnum.CHECKED.getKey().equals(beforeTwoDayDateattendaceResult.get(0).get("sgsj"))
                && !"3".equals(beforeTwoDayDateattendaceResult.get(0).get("sjzt")))) {
            List<Map<String, Object>> beforeTwoDayClockInTimeList = utilService.getClockInTime(getClockTimeParam); // 前天实际打卡时间
            log.debug("beforeTwoDayClockInTimeList : [{}]", beforeTwoDayClockInTimeList);
            Map<String, Object> recordDataTime2 = analysis(userId, beforeTwoDayDate, beforeTwoDayClockInTimeList,
                    schedulingResultsMap.get(beforeTwoDayDate), attendanceItems, workHourItems, (Map<String, Object>) schedulMap.get("clockInTimeDataMap"));
            clockInTimeMap.put(beforeTwoDayDate, recordDataTime2);
        }

    }

    /**
     * 集成API考勤分析
     *
     * @param userId
     * @param analysisDate
     * @param dataList
     * @param attendanceItems
     * @param schedulMap
     * @param workHourItems
     * @param clockInTimeMap
     * @param attendaceResult
     */
    public void attendanceAnalysisForApi(String userId, String analysisDate,
                                         List<Map<String, Object>> dataList,
                                         List<Map<String, Object>> attendanceItems,
                                         Map<String, Object> schedulMap,
                                         List<Map<String, Object>> workHourItems,
                                         Map<String, Map<String, Object>> clockInTimeMap,
                                         List<Map<String, Object>> attendaceResult) {
        // Unlike attendanceAnalysis, the caller supplies schedulMap and a single analysisDate, so
        // no scheduling query is made here.
        log.info("***********analysis userId:{},analysisDate:{} start***********", userId, analysisDate);
        log.info("clockInTimeDate : [{}]", dataList);
        log.info("attendaceResult : [{}]", attendaceResult);
        // No date filtering happens here, so the first row of attendaceResult is taken as the
        // analysed date's result; if it is locked as above, the method returns without touching
        // clockInTimeMap.
        if (attendaceResult != null && attendaceResult.size() > 0
                && (CheckBoxEnum.CHECKED.getKey().equals(attendaceResult.get(0).get("sgsj"))
                || "3".equals(attendaceResult.get(0).get("sjzt")))) {
            return;
        }
        Map<String, List<Map<String, Object>>> collect = Maps.newHashMap();
        if (dataList != null && dataList.size() > 0) {
            collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));
        }
        // schedulMap must carry the same schedulingResultsMap and clockInTimeDataMap keys that are
        // read from getSchedulingInFormation's result in attendanceAnalysis.
        Map<String, List<Map<String, Object>>> schedulingResultsMap = (Map<String, List<Map<String, Object>>>) schedulMap.get("schedulingResultsMap");
        // 打卡点重新分组
        Map<String, Object> getClockTimeParam = Maps.newHashMap();
        getClockTimeParam.put("date", analysisDate);
        getClockTimeParam.put("clockInTimeList", dataList);
        getClockTimeParam.put("schedulingResultCollect", schedulingResultsMap);
        getClockTimeParam.put("clockInTimeMap", clockInTimeMap);
        getClockTimeParam.put("clockInTimeCollect", collect);
        getClockTimeParam.put("userId", userId);
        List<Map<String, Object>> clockInTimeList = utilService.getClockInTime(getClockTimeParam); // 实际打卡时间
        Map<String, Object> recordDataTime = analysis(userId, analysisDate, clockInTimeList,
                schedulingResultsMap.get(analysisDate), attendanceItems, workHourItems, (Map<String, Object>) schedulMap.get("clockInTimeDataMap"));
        clockInTimeMap.put(analysisDate, recordDataTime);
    }


    /**
     * 考勤分析
     *
     * @param userId               用户Id
     * @param analysisDate         分析日期
     * @param clockInTimeList      分析日期当天的实际打卡时间
     * @param scheduleResult       分析日期当天的排班结果
     * @param attendanceItems      考勤设置项汇总规则
     * @param workHourItems        综合工时规则设置
     * @param clockInTimeDataMap   原始打卡时间map
     * @return
     */
    public Map<String, Object> analysis(
            String userId,
            String analysisDate,
            List<Map<String, Object>> clockInTimeList,
            List<Map<String, Object>> scheduleResult,
            List<Map<String, Object>> attendanceItems,
            List<Map<String, Object>> workHourItems,
            Map<String, Object> clockInTimeDataMap) {
        // Every early exit returns null after handing the day to one handler; only the full
        // pipeline at the end returns the recorded clock times. recordParam gathers what
        // recordItem persists, and attendanceDuration starts at 0, so exits that reuse recordParam
        // without setting it record zero.
        Map<String, Object> recordParam = Maps.newHashMap();
        Map<String, String> formModeIdMap = Utils.getFormmodeIdMap();
        recordParam.put("userId", userId);
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("classInfo", scheduleResult);
        recordParam.put("formmodeIdMap", formModeIdMap);
        recordParam.put("attendanceDuration", 0);
        recordParam.put("modeId", formModeIdMap.get("uf_jcl_kq_cqjg"));
        // workingHourparam feeds the comprehensive-hour service and the leave and evection lookups
        // further down.
        Map<String, Object> workingHourparam = Maps.newHashMap();
        workingHourparam.put("clockInTimeCollect", clockInTimeList);
        workingHourparam.put("analysisDate", analysisDate);
        workingHourparam.put("userId", userId);
        workingHourparam.put("attendanceItems", attendanceItems);
        workingHourparam.put("scheduleResult", scheduleResult);

        // 获取设置项交给各自的处理类进行分析
        Map<String, Object> allowanceMap = updateAttendanceResultWrapper.allowanceHandle(recordParam);

        // 综合工时分析
        if (workHourItems != null && workHourItems.size() > 0) {
            // Only the first work-hour rule is used.
            workingHourparam.put("workHourItem", workHourItems.get(0));
            String ifPriority = Util.null2String(workHourItems.get(0).get("hlpbyxsyzhgs")); // 是否优先使用综合工时
            String hsgsdrqlx = Util.null2String(workHourItems.get(0).get("hsgsdrqlx")); // 综合工时适用的日期类型
            String rqlx = Utils.getDateType(analysisDate, Util.null2String(workHourItems.get(0).get("qyrl")));
            // Comprehensive hours take over only when the rule's priority flag is checked and the
            // date type derived from analysisDate and the rule's qyrl appears in the
            // comma-separated hsgsdrqlx. Otherwise normal analysis continues even when a rule is
            // present.
            if (CheckBoxEnum.CHECKED.getKey().equals(ifPriority) && CommonUtil.ifContainStr(hsgsdrqlx, rqlx, ",")) {
                comprehensiveWorkingHourService.excuteByWorkHour(workingHourparam);
                return null;
            }
        }

        // With no schedule segments the day goes to recordNoClass, which receives the raw
        // clock-ins and both rule lists rather than recordParam.
        if (scheduleResult == null || scheduleResult.size() == 0) {
            // 未排班记录管理
            Map<String, Object> params = Maps.newHashMap();
            params.put("userId", userId);
            params.put("analysisDate", analysisDate);
            params.put("clockInTimeCollect", clockInTimeList);
            params.put("modeId", formModeIdMap.get("uf_jcl_kq_cqjg"));
            params.put("workHourItems", workHourItems);
            params.put("attendanceItems", attendanceItems);
            params.put("allowanceMap", allowanceMap);
            updateAttendanceResultWrapper.recordNoClass(params);
            return null;
        }
        // 记录当天日期类型
        recordParam.put("rqlx", scheduleResult.get(0).get("rqlx"));
        // 休息日的处理
        if (scheduleResult.get(0).get("sfxx") != null && CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(0).get("sfxx"))) {
            if (scheduleResult.get(0).get("xxbdkzdjb") != null && CheckBoxEnum.UNCHECKED.getKey().equals(scheduleResult.get(0).get("xxbdkzdjb"))) {
                // 找不到加班计划的时间段，直接记录休息即可
                List<Map<String, Object>> overTimePlanList = scheduleResult.stream()
                        .filter(e -> e.get("bdlx").equals(ClassSegmentTypeEnum.OVERTIME_PLAN.getKey()))
                        .collect(Collectors.toList());
                // With no overtime-plan segment the day is recorded as rest and analysis stops.
                // Otherwise only overtime-plan, rest and leave or evection segments are kept, and
                // since at least one overtime-plan segment survives, scheduleResult stays
                // non-empty for the get(0) reads below.
                if (overTimePlanList.size() <= 0) {
                    updateAttendanceResultWrapper.recordRest(recordParam);
                    return null;
                } else {
                    // 排班结果只保留加班计划、休息和请假出差的班段
                    scheduleResult = scheduleResult.stream().filter(
                            e -> ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(e.get("bdlx"))
                                    || Utils.ifRestClassSegment(e.get("bdlx").toString())
                                    || Utils.ifAskforOrEvctionClassSegment(e.get("bdlx").toString())
                    ).collect(Collectors.toList());
                }
            }
        }

        // Collects the partial-day leave and evection segments so that touching ones can be merged
        // before clock points are computed.
        List<Map<String, Object>> askForLeaveAndEvctionSchedule = Lists.newArrayList();
        // 请假记录
        Map<String, Object> askForLeaveDataMap = updateAttendanceResultWrapper.getAskForLeave(workingHourparam);
        // A full-day leave ends the analysis: the leave data is recorded with cqzt unchecked, and
        // no clock point or abnormality is evaluated. Full-day evection below works the same way
        // and is checked only when there is no full-day leave.
        if (askForLeaveDataMap.get("alldayVaction") != null) {
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("recordData", askForLeaveDataMap.get("alldayVaction"));
            utilService.recordItem(recordParam);
            return null;
        } else {
            // Without a full-day leave, askForLeaveSchedule must be a non-null list for addAll;
            // the same holds for evectionSchedule below.
            askForLeaveAndEvctionSchedule.addAll((List<Map<String, Object>>) askForLeaveDataMap.get("askForLeaveSchedule"));
        }
        // 出差记录
        Map<String, Object> evectionDataMap = updateAttendanceResultWrapper.getEvection(workingHourparam);
        if (evectionDataMap.get("alldayEvection") != null) {
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("recordData", evectionDataMap.get("alldayEvection"));
            utilService.recordItem(recordParam);
            return null;
        } else {
            askForLeaveAndEvctionSchedule.addAll((List<Map<String, Object>>) evectionDataMap.get("evectionSchedule"));
        }
        // 对请假和出差同一时间段的班次进行合并处理
        if (askForLeaveAndEvctionSchedule.size() > 0) {
            // Merging is skipped for an empty list; the merged list replaces the combined one and
            // is passed on to the clock-point calculation.
            askForLeaveAndEvctionSchedule = mergeAskForLeaveAndEvctionSchedule(askForLeaveAndEvctionSchedule, analysisDate);
        }

        // 获取规则后进行分析
        Map<String, Object> clcokInTimeDataParam = Maps.newHashMap();
        clcokInTimeDataParam.put("analysisDate", analysisDate);
        clcokInTimeDataParam.put("scheduleResult", scheduleResult);
        clcokInTimeDataParam.put("clockInTimeList", clockInTimeList);
        clcokInTimeDataParam.put("askForLeaveAndEvctionSchedule", askForLeaveAndEvctionSchedule);
        // 已有当天的打卡点数据就直接使用，否则重新计算打卡点
        List<ClockPointDTO> clcokInTimeData = null;
        // Clock points prepared by the scheduling lookup for this date are reused. Otherwise they
        // are computed from the possibly filtered schedule, the regrouped clock-ins and the merged
        // leave and evection segments.
        if (clockInTimeDataMap.get(analysisDate) != null) {
            clcokInTimeData = (List<ClockPointDTO>) clockInTimeDataMap.get(analysisDate);
        } else {
            clcokInTimeData = utilService.getClockInPointCmd(clcokInTimeDataParam);
        }

        Map<String, Object> recordAbnormalParam = Maps.newHashMap();
        recordAbnormalParam.put("clcokInTimeData", clcokInTimeData);
        recordAbnormalParam.put("attendanceItems", attendanceItems);
        recordAbnormalParam.put("scheduleResult", scheduleResult);
        recordAbnormalParam.put("analysisDate", analysisDate);
        recordAbnormalParam.put("userId", userId);
        recordAbnormalParam.put("rqlx", scheduleResult.get(0).get("rqlx"));
        recordAbnormalParam.put("formmodeIdMap", formModeIdMap);
        recordAbnormalParam.put("askForLeaveList", askForLeaveDataMap.get("askForLeaveList"));
        recordAbnormalParam.put("askForLeaveItems", askForLeaveDataMap.get("askForLeaveItems"));
        recordAbnormalParam.put("evectionList", evectionDataMap.get("evectionList"));
        recordAbnormalParam.put("evectionItems", evectionDataMap.get("evectionItems"));
        // 判断考勤设置项设置的内容，每天根据班段的不同需要进行重新分析。
        List<Map<String, Object>> abnormalClockInList = updateAttendanceResultWrapper.recordAbnormalClockIn(recordAbnormalParam);
        // 将需要记录的异常筛选出来每次记录后取消掉记录标识即可
        List<Map<String, Object>> needRecordAbnormalClockInList = abnormalClockInList.stream().filter(e -> (boolean) e.get("record")).collect(Collectors.toList());
        List<Map<String, Object>> notRecordAbnormalClockInList = abnormalClockInList.stream().filter(e -> !(boolean) e.get("record")).collect(Collectors.toList());
        recordAbnormalParam.put("abnormalClockInList", needRecordAbnormalClockInList);
        recordAbnormalParam.put("notRecordAbnormalClockInList", notRecordAbnormalClockInList);
        // A non-empty ifnotWork records the day with no items and no clock times, credits the
        // first segment's edsc as attendance duration and stops; the abnormalities just found are
        // not saved.
        String ifnotWork = Util.null2String(allowanceMap.get("ifnotWork"));
        if (!"".equals(ifnotWork)) {
            recordParam.put("recordData", Lists.newArrayList());
            recordParam.put("recordDataTime", Maps.newHashMap());
            recordParam.put("attendanceDuration", scheduleResult.get(0).get("edsc").toString());
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            utilService.recordItem(recordParam);
            return null;
        }
        // 将“迟到早退不记录异常外出及其他”的数据依据准则所约束的分钟或者次数来消除掉相关异常
        if (!"".equals(Util.null2String(allowanceMap.get("delayMinute")))) {
            recordAbnormalParam.put("delayMinute", allowanceMap.get("delayMinute"));
            updateAttendanceResultWrapper.removeAbnormal(recordAbnormalParam);
        }
        // 记录请假后消除的异常
        Map<String, Object> vactionMap = updateAttendanceResultWrapper.recordAskForLeave(recordAbnormalParam);
        List<Map<String, Object>> abnormalClockInListByAskForLeave = (List<Map<String, Object>>) vactionMap.get("abnormalClockInList");
        List<Map<String, Object>> vactionList = (List<Map<String, Object>>) vactionMap.get("resultList");
        // 请假消除掉的异常
        recordAbnormalParam.put("offsetAskForLeaveAnomaly", vactionMap.get("offsetAskForLeaveAnomaly"));
        log.debug("请假后消除的异常 : [{}]", vactionMap.get("offsetAskForLeaveAnomaly"));
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInListByAskForLeave);
        // 记录出差后消除的异常
        Map<String, Object> recordEvection = updateAttendanceResultWrapper.recordEvection(recordAbnormalParam);
        List<Map<String, Object>> abnormalClockInListByEvction = (List<Map<String, Object>>) recordEvection.get("abnormalClockInList");
        List<Map<String, Object>> evectionResultList = (List<Map<String, Object>>) recordEvection.get("resultList");
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInListByEvction);
        // 出差消除掉的异常
        recordAbnormalParam.put("offsetEvectionAnomaly", recordEvection.get("offsetEvectionAnomaly"));
        log.debug("出差外出后消除的异常 : [{}]", recordEvection.get("offsetEvectionAnomaly"));

        // 加班记录管理
        List<Map<String, Object>> recordWorkOverTime = updateAttendanceResultWrapper.recordWorkOverTime(recordAbnormalParam);
        // 计算出勤时长
        double attendanceDuration = utilService.computeAttendanceDuration(recordAbnormalParam);
        // Saved items are, in order: leave results, evection results, remaining flagged
        // abnormalities and overtime.
        List<Map<String, Object>> recordData = Lists.newArrayList();
        recordData.addAll(vactionList);
        recordData.addAll(evectionResultList);
        // Abnormalities left after evection are filtered again on the record flag, and only these
        // are saved and decide cqzt: checked if any remain, unchecked otherwise. Example: two
        // survive but one has record false, so one is saved and cqzt is checked.
        abnormalClockInListByEvction = abnormalClockInListByEvction.stream().filter(e -> (boolean) e.get("record")).collect(Collectors.toList());
        recordData.addAll(abnormalClockInListByEvction);
        recordData.addAll(recordWorkOverTime);
        recordParam.put("recordData", recordData);
        recordParam.put("recordDataTime", utilService.getNeedRecordClockInTime(clcokInTimeData));
        recordParam.put("attendanceDuration", attendanceDuration);
        log.info("recordParam : {}", recordParam);
        if (abnormalClockInListByEvction.size() > 0) {
            recordParam.put("cqzt", CheckBoxEnum.CHECKED.getKey());
        } else {
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
        }
        // 休息日不记录出勤状态和出勤时长
        if (scheduleResult.get(0).get("sfxx") != null && CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(0).get("sfxx"))) {
            recordParam.put("sfxx", CheckBoxEnum.CHECKED.getKey());
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("attendanceDuration", 0);
        }

        utilService.recordItem(recordParam);
        // Callers store this value in clockInTimeMap for the analysed date.
        return (Map<String, Object>) recordParam.get("recordDataTime");
    }

    /**
     * 将相邻的请假和出差班次进行合并
     *
     * @param askForLeaveAndEvctionSchedule
     * @return
     */
    public List<Map<String, Object>> mergeAskForLeaveAndEvctionSchedule(List<Map<String, Object>> askForLeaveAndEvctionSchedule, String analysisDate) {
        // Segments are ordered by the start time from Utils.getkssjTime, turned into epoch
        // milliseconds at offset +8. The sorted list is new, but its maps are the caller's objects
        // and are changed in place.
        askForLeaveAndEvctionSchedule = askForLeaveAndEvctionSchedule.stream()
                .sorted(Comparator.comparing(e -> DateUtil.getTime(Utils.getkssjTime(e, analysisDate)).toInstant(ZoneOffset.of("+8")).toEpochMilli()))
                .collect(Collectors.toList());
        // Segments join only when one segment's dtjssj string exactly equals a later segment's
        // dtkssj. Example: A–B, B–C and D–E become A–C and D–E. The bound size()-1 is read again
        // on every pass, so the loop follows the shrinking list.
        for (int i = 0; i < askForLeaveAndEvctionSchedule.size() - 1; i++) {
            askForLeaveAndEvctionSchedule.get(i).get("dtkssj").toString();
            String beforeDtjssj = askForLeaveAndEvctionSchedule.get(i).get("dtjssj").toString();
            for (int j = i + 1; j < askForLeaveAndEvctionSchedule.size(); j++) {
                String dtkssj = askForLeaveAndEvctionSchedule.get(j).get("dtkssj").toString();
                String dtjssj = askForLeaveAndEvctionSchedule.get(j).get("dtjssj").toString();
                if (beforeDtjssj.equals(dtkssj)) {
                    // On a join the earlier segment takes the later one's end, jsdk and thfghlfzs,
                    // so the merged segment ends at the later clock point.
                    askForLeaveAndEvctionSchedule.get(i).put("dtjssj", dtjssj); // 结束时间替换成后面的
                    askForLeaveAndEvctionSchedule.get(i).put("jsdk", askForLeaveAndEvctionSchedule.get(j).get("jsdk")); // 打卡点替换成后面的
                    askForLeaveAndEvctionSchedule.get(i).put("thfghlfzs", askForLeaveAndEvctionSchedule.get(j).get("thfghlfzs")); // 重复计算的部分要去掉
                    // remove(Object) drops the first element equal to the later map.
                    askForLeaveAndEvctionSchedule.remove(askForLeaveAndEvctionSchedule.get(j)); // 将已经拼接了片段的班次移除
                    j--;
                    // i-- cancels the loop's i++, so the same segment is compared again with its
                    // extended end and can absorb a further touching segment.
                    i--;
                    break; // 用拼接后的结束时间重新比较后续片段
                }
            }
        }
        return askForLeaveAndEvctionSchedule;
    }
}
