/*
 * Attendance-analysis helpers, most of which pass params to a command and unwrap its result.
 * getNeedRecordClockInTime arranges the recorded clock points into paired start/end columns j1..j8
 * and c1..c8. getClockInPointCmd runs GetClockInPointCmd and then AdjustByWorkOverTimeCmd, in that
 * order. It then copies any changed schedule back into the caller's list, sorts the points by
 * class time, and passes them through each registered adjust action in turn.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.ComputeAttendanceDurationCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.GetClockInTimeListCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.GetScheduleResultListCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.RecordDataCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.AdjustByWorkOverTimeCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.GetClockInPointCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.biz.AbstractAdjustClockPointAction;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointInfo;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.UtilService;
import com.engine.jucailinkq.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.jucailinkq.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.engine.jucailinkq.attendance.enums.ClockPointEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.ExtensionClassHolder;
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

public class UtilServiceImpl extends Service implements UtilService {

    private static final Logger log = LoggerFactory.getLogger(UtilServiceImpl.class);
    /**
     * The scheduling service is looked up once, when this instance is constructed.
     */
    private SchedulingResultsService schedulingResultsService = ServiceUtil.getService(SchedulingResultsServiceImpl.class);

    @Override
    public Map<String, Object> getSchedulingInFormation(Map<String, Object> params) {
        Map<String, Object> schedulingResultsMap = schedulingResultsService.queryDataTableActualUse(params);
        // The scheduling data reaches GetScheduleResultListCmd only through params, so this put
        // must come before the execute call.
        params.put("schedulingResultsMap", schedulingResultsMap);
        return commandExecutor.execute(new GetScheduleResultListCmd(params));
    }

    @Override
    public List<Map<String, Object>> getClockInTime(Map<String, Object> params) {
        Map<String, Object> result = commandExecutor.execute(new GetClockInTimeListCmd(params));
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("resultList");
        return resultList;
    }

    @Override
    public void recordItem(Map<String, Object> params) {
        commandExecutor.execute(new RecordDataCmd(params));
    }

    @Override
    public Map<String, Object> getNeedRecordClockInTime(List<ClockPointDTO> clcokInTimeData) {
        Map<String, Object> resultMap = Maps.newHashMap();
        // Row n pairs start jn with end cn. The two indices hold the next free row for starts and
        // for ends, and they are realigned whenever one side gets ahead of the other.
        int inIndex = 1, outIndex = 1;
        // Only rows 1 to 8 get NULL defaults at the end. Indices that pass 8 are still written,
        // just without defaults.
        int jcCloumns = 8; //最多设8个
        for (ClockPointDTO clockPointDTO : clcokInTimeData) {
            // Points not flagged for recording are skipped and use up no row.
            if (!clockPointDTO.isRecord()) {
                continue;
            }
            Map<String, Object> clcokInTime = clockPointDTO.getClockTime();
            Object classTime = clockPointDTO.getClassTime();
            ClockPointEnum pointType = clockPointDTO.getPointType();
            ClockPointEnum timeType = clockPointDTO.getTimeType();
            if (ClockPointEnum.START.equals(pointType)) {
                // For example, after ends have filled c1 and c2, outIndex is 3 while inIndex is 1.
                // The next start therefore lands in j3, opposite the next end.
                if ((outIndex - 1) > inIndex) {
                    inIndex = outIndex; //如果下班比上班多，则上班跳行
                }
                String key = "j" + inIndex;
                String ckey = "c" + inIndex;
                if (!ClockPointEnum.EMPTY.equals(timeType) && clcokInTime != null) { // 非缺卡才去叠加
                    String value = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
                    String ctime = Util.null2String(resultMap.get(ckey));
                    // The order is checked only against an end already recorded in the same row.
                    // For example, if c2 holds 12:00 and the start is 13:00, j2 becomes NULL and
                    // the start goes into j3.
                    if (ctime != null && !ctime.equals("NULL") && !"".equals(ctime)) {
                        //校验顺序
                        if (DateUtil.getTime(value).compareTo(DateUtil.getTime(ctime)) > 0) {
                            //jd位时间>cd位时间，进位至下一位
                            resultMap.put(key, "NULL");
                            inIndex++;
                            key = "j" + inIndex;
                        }
                    }

                    resultMap.put(key, value);
                } else {
                    // An empty or missing clock still uses up its row, as NULL.
                    resultMap.put(key, "NULL");
                }
                inIndex++;
            } else if (ClockPointEnum.END.equals(pointType)) {
                if ((inIndex - 1) > outIndex) {
                    // The end index catches up to the row of the last start written, which is
                    // inIndex minus one.
                    outIndex = inIndex - 1; //如果上班比下班多，则下班跳行
                }
                String key = "c" + outIndex;
                String jkey = "j" + outIndex;
                if (!ClockPointEnum.EMPTY.equals(timeType) && clcokInTime != null) { // 非缺卡才去叠加
                    String value = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
                    String jtime = Util.null2String(resultMap.get(jkey));
                    // This mirrors the start case: an end earlier than the start in the same row
                    // is pushed down to the next row, and its own slot is left NULL.
                    if (jtime != null && !jtime.equals("NULL") && !"".equals(jtime)) {
                        //校验顺序
                        if (DateUtil.getTime(value).compareTo(DateUtil.getTime(jtime)) < 0) {
                            //cd位时间<jd位同行时间，进位至下一行
                            resultMap.put(key, "NULL");
                            outIndex++;
                            key = "c" + outIndex;
                        }
                    }

                    resultMap.put(key, value);
                } else {
                    resultMap.put(key, "NULL");
                }
                outIndex++;
            }
        }
        //无值默认上下班为NULL
        for (int i = 1; i <= jcCloumns; i++) {
            String jkey = "j" + i;
            String ckey = "c" + i;
            if (resultMap.get(jkey) == null) {
                resultMap.put(jkey, "NULL");
            }
            if (resultMap.get(ckey) == null) {
                resultMap.put(ckey, "NULL");
            }
        }
        return resultMap;
    }

    @Override
    public List<ClockPointDTO> getClockInPointCmd(Map<String, Object> params) {
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        Map<String, Object> resultMap = commandExecutor.execute(new GetClockInPointCmd(params));
        List<Map<String,Object>> newscheduleResult = (List<Map<String, Object>>) resultMap.get("scheduleResult");
        List<Map<String,Object>> askForLeaveAndEvctionScheduleList = (List<Map<String,Object>>) resultMap.get("askForLeaveAndEvctionScheduleList");
        // Merging the first command's output into params is what gives AdjustByWorkOverTimeCmd the
        // computed schedule and points.
        params.putAll(resultMap);
        resultMap = commandExecutor.execute(new AdjustByWorkOverTimeCmd(params));
        List<ClockPointDTO> clcokInPointList = (List<ClockPointDTO>)resultMap.get("clcokInPointList");
        // The caller's list object is refilled rather than replaced, so code that already holds
        // that reference sees the new schedule.
        if(!scheduleResult.equals(newscheduleResult)){
            scheduleResult.removeAll(scheduleResult); //修改scheduleResult地址的地址中的内容
            scheduleResult.addAll(newscheduleResult);
        }
        // Points are ordered by class time, read as UTC+8 and compared in epoch milliseconds.
        // Every class time must therefore be parseable by DateUtil.getTime.
        clcokInPointList = clcokInPointList.stream().sorted(Comparator.comparing(e -> {
            return DateUtil.getTime(e.getClassTime()).toInstant(ZoneOffset.of("+8")).toEpochMilli();
        })).collect(Collectors.toList());
        ClockPointInfo clockPointInfo = ClockPointInfo.builder()
                .analysisDate(Util.null2String(params.get("analysisDate")))
                .clcokInPointList(clcokInPointList)
                .scheduleResult(newscheduleResult)
                .askForLeaveAndEvctionScheduleList(askForLeaveAndEvctionScheduleList)
                .clockInTimeList((List<Map<String, Object>>) params.get("clockInTimeList"))
                .build();
        // Actions run in holder order. Each receives the point list set by the one before it, and
        // the last one's output is returned.
        List<AbstractAdjustClockPointAction> adjustClockPointActionList = ExtensionClassHolder.getAdjustClockPointAction();
        for (AbstractAdjustClockPointAction action : adjustClockPointActionList) {
            String applyClass = action.getApplyClasses();
            // An action with a null or empty applyClasses runs for every schedule. Otherwise the
            // first schedule entry's bcxx must appear in its comma-separated list. With no
            // schedule entries, the action always runs.
            if(applyClass != null && !"".equals(applyClass) && scheduleResult.size() > 0){
                String bcxx = Util.null2String(scheduleResult.get(0).get("bcxx"));
                List<String> applyClassList = Lists.newArrayList(applyClass.split(","));
                if(!applyClassList.contains(bcxx)){
                    continue;
                }
            }
            List<ClockPointDTO> clockPointDTOS = action.execute(clockPointInfo);
            clockPointInfo.setClcokInPointList(clockPointDTOS);
        }
        log.info("after adjustClockPointAction : [{}]", clockPointInfo.getClcokInPointList());
        return clockPointInfo.getClcokInPointList();
    }

    @Override
    public double computeAttendanceDuration(Map<String, Object> params) {
        Map<String, Object> resultMap = commandExecutor.execute(new ComputeAttendanceDurationCmd(params));
        // The command result must contain attendanceDuration as a parseable number, or this line
        // throws.
        return Double.valueOf(resultMap.get("attendanceDuration").toString());
    }

}
