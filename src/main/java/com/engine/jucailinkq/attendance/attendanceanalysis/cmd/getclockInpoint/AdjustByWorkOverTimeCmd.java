/*
 * Reworks one analysis date's clock points around overtime segments. execute first marks every
 * overtime-segment point as not recorded, so those punches only feed overtime duration. It then
 * checks both ends of each overtime-plan segment that carries overtime types against the
 * neighbouring schedule segment. Where a work segment touches the plan, both facing clock flags
 * are cleared and the overtime type still demands a punch, addWorkPoint restores the work
 * segment's lost point, and findPoint supplies the punch from the plan's far end.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.attendance.enums.ClockPointEnum;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 根据加班班段调整打卡点
 * 1.加班班段的打卡点只用于计算加班时长，不记录到出勤结果
 * 2.加班计划与工作班段相接时，相接处的打卡点已被取消，按加班的打卡补回工作班段的上下班打卡点
 */
public class AdjustByWorkOverTimeCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(AdjustByWorkOverTimeCmd.class);

    /**
     * The same params map is handed to GetClockInPointCmd, so it must also hold whatever that
     * command reads.
     */
    public AdjustByWorkOverTimeCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String analysisDate = Util.null2String(params.get("analysisDate"));
        // Shallow copy: the list is new, but setRecord below changes the caller's ClockPointDTO
        // objects.
        List<ClockPointDTO> clcokInPointList = Lists.newArrayList((List<ClockPointDTO>) params.get("clcokInPointList"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        GetClockInPointCmd clockInPointCmd = new GetClockInPointCmd(params);
        for (ClockPointDTO clockPointDTO : clcokInPointList) {
            if (Utils.ifOverTimeClassSegment(clockPointDTO.getClassSegmentType())) {
                clockPointDTO.setRecord(false);
            }
        }
        for (int i = 0; i < scheduleResult.size(); i++) {
            Map<String, Object> scheduleMap = scheduleResult.get(i);
            // A missing or non-list jblx becomes null, which skips the segment; only the first
            // overtime type's flags are consulted.
            List<Map<String, Object>> jblx = scheduleMap.get("jblx") instanceof List ? (List<Map<String, Object>>) scheduleMap.get("jblx") : null;
            if (!ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(scheduleMap.get("bdlx")) || jblx == null || jblx.size() == 0) {
                continue;
            }
            // Boundary times are compared with string equals against the neighbours' times
            // resolved the same way, so a plan touches a work segment only on an exact match.
            String kssj = Utils.getkssjTime(scheduleMap, analysisDate);
            String jssj = Utils.getjssjTime(scheduleMap, analysisDate);
            //加班开始打卡点被取消：补回前一个工作班段的下班打卡点，打卡取加班的下班打卡
            if (i > 0 && ifMergedPoint(scheduleMap, "ksdk", jblx.get(0).get("ksjbbxydk"), scheduleResult.get(i - 1), "jsdk")
                    && kssj.equals(Utils.getjssjTime(scheduleResult.get(i - 1), analysisDate))) {
                // Example: work ends 12:00 and the plan runs 12:00–14:00; a work END point is
                // added at 12:00, carrying the clock record of the plan's END point at 14:00.
                addWorkPoint(clcokInPointList, kssj, ClockPointEnum.END, scheduleResult.get(i - 1), findPoint(clcokInPointList, jssj, ClockPointEnum.END), clockInPointCmd);
            }
            //加班结束打卡点被取消：补回后一个工作班段的上班打卡点，打卡取加班的上班打卡
            if (i < scheduleResult.size() - 1 && ifMergedPoint(scheduleMap, "jsdk", jblx.get(0).get("jsjbbxydk"), scheduleResult.get(i + 1), "ksdk")
                    && jssj.equals(Utils.getkssjTime(scheduleResult.get(i + 1), analysisDate))) {
                // Mirror case: a plan 18:00–19:00 before work starting 19:00 adds a work START
                // point at 19:00, carrying the punch matched to the plan's START at 18:00.
                addWorkPoint(clcokInPointList, jssj, ClockPointEnum.START, scheduleResult.get(i + 1), findPoint(clcokInPointList, kssj, ClockPointEnum.START), clockInPointCmd);
            }
        }
        log.debug("AdjustByWorkOverTimeCmd clcokInPointList : [{}]", clcokInPointList);
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("clcokInPointList", clcokInPointList);
        return resultMap;
    }

    /**
     * 加班项目要求打卡，但与工作班段相接处的打卡标识被取消
     */
    private boolean ifMergedPoint(Map<String, Object> overTimeMap, String overTimeKey, Object itemNeedClock, Map<String, Object> workMap, String workKey) {
        // True only when all four hold: the overtime type requires a punch, the plan's flag at
        // this end and the work segment's flag at the facing end are both unchecked, and the
        // neighbour is a work-time segment.
        return CheckBoxEnum.CHECKED.getKey().equals(itemNeedClock)
                && CheckBoxEnum.UNCHECKED.getKey().equals(overTimeMap.get(overTimeKey))
                && CheckBoxEnum.UNCHECKED.getKey().equals(workMap.get(workKey))
                && ClassSegmentTypeEnum.WORK_TIME.getKey().equals(workMap.get("bdlx"));
    }

    /**
     * Returns the first point with an equal class time string and the same point type, or null
     * when none matches.
     */
    private ClockPointDTO findPoint(List<ClockPointDTO> clcokInPointList, String classTime, ClockPointEnum pointType) {
        for (ClockPointDTO clockPointDTO : clcokInPointList) {
            if (classTime.equals(clockPointDTO.getClassTime()) && pointType == clockPointDTO.getPointType()) {
                return clockPointDTO;
            }
        }
        return null;
    }

    private void addWorkPoint(List<ClockPointDTO> clcokInPointList, String classTime, ClockPointEnum pointType,
                              Map<String, Object> workMap, ClockPointDTO overTimePoint, GetClockInPointCmd clockInPointCmd) {
        // With no overtime point found, the restored work point carries no punch.
        Map<String, Object> clockTime = overTimePoint == null ? null : overTimePoint.getClockTime();
        ClockPointDTO workPoint = ClockPointDTO.builder().classTime(classTime).pointType(pointType).record(true)
                .classSegmentType(Util.null2String(workMap.get("bdlx"))).clockTime(clockTime).build();
        // timeType comes from GetClockInPointCmd's rule for comparing the punch with the class
        // time, the same rule it applies to the points it builds itself.
        workPoint.setTimeType(clockInPointCmd.getTimeType(workPoint, clockTime));
        // Appended at the end, so the list keeps no class-time order for these added points.
        clcokInPointList.add(workPoint);
    }
}
