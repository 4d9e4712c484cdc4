/*
 * Computes overtime item records for one day. recordWorkOverTime indexes the day's clock points by
 * class time. For each overtime segment in scheduleResult it picks an overtime item, asks
 * GetOvertimeDurationCmd for the minutes and converts them into that item's accounting unit,
 * emitting at most one record per segment.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.WorkOvertimeItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.workovertime.GetOvertimeDurationCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.WorkOverTimeService;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 加班记录：按加班班段计算加班时长，折算为加班项目的核算单位
 */
public class WorkOverTimeServiceImpl extends Service implements WorkOverTimeService {
    private static final Logger log = LoggerFactory.getLogger(WorkOverTimeServiceImpl.class);

    @Override
    public List<Map<String, Object>> recordWorkOverTime(Map<String, Object> params) {
        List<ClockPointDTO> clcokInTimeData = (List<ClockPointDTO>) params.get("clcokInTimeData");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        List<Map<String, Object>> resultList = Lists.newArrayList();
        //打卡点时间->打卡记录
        Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();
        // Points without a punch are left out; when two points share a class time, the later one's
        // punch wins.
        for (ClockPointDTO clockPointDTO : clcokInTimeData) {
            if (clockPointDTO.getClockTime() != null) {
                clcokInTimeMap.put(clockPointDTO.getClassTime(), clockPointDTO.getClockTime());
            }
        }
        for (Map<String, Object> scheduleMap : scheduleResult) {
            String bdlx = Util.null2String(scheduleMap.get("bdlx"));
            if (!Utils.ifOverTimeClassSegment(bdlx)) {
                continue;
            }
            //加班计划带有加班类型对应的项目，其他加班班段按日期类型和作用时段匹配加班项目
            List<Map<String, Object>> workOverTimeItems = scheduleMap.get("jblx") instanceof List ? (List<Map<String, Object>>) scheduleMap.get("jblx") : Lists.newArrayList();
            if (workOverTimeItems.size() == 0) {
                Map<String, Object> itemParam = Maps.newHashMap();
                itemParam.put("attendanceItems", params.get("attendanceItems"));
                itemParam.put("rqlx", scheduleMap.get("rqlx"));
                itemParam.put("workfor", Utils.getWorkFor(bdlx));
                workOverTimeItems = (List<Map<String, Object>>) commandExecutor.execute(new WorkOvertimeItemCmd(itemParam)).get("attendanceItems");
            }
            if (workOverTimeItems.size() == 0) {
                log.debug("no work overtime item : [{}]", scheduleMap);
                continue;
            }
            // Shallow copy of params for each segment, so the keys added here do not leak into the
            // caller's map or into the next segment.
            Map<String, Object> overtimeParam = Maps.newHashMap(params);
            overtimeParam.put("scheduleMap", scheduleMap);
            // The chosen overtime items are passed under the key workTimeBeLateItems.
            overtimeParam.put("workTimeBeLateItems", workOverTimeItems);
            overtimeParam.put("clcokInTimeMap", clcokInTimeMap);
            // Each segment gets a fresh copy of abnormalClockInList, so changes the duration
            // command makes to it stay within this segment.
            overtimeParam.put("abnormalClockInList", Lists.newArrayList(abnormalClockInList));
            Map<String, Object> result = commandExecutor.execute(new GetOvertimeDurationCmd(overtimeParam));
            // jbsc must be numeric text; zero or negative minutes produce no record.
            double jbsc = Double.valueOf(Util.null2String(result.get("jbsc")));
            if (jbsc <= 0) {
                continue;
            }
            // Only the first item is used.
            Map<String, Object> workOverTimeItem = workOverTimeItems.get(0);
            Map<String, Object> itemMap = Maps.newHashMap();
            itemMap.put("item", workOverTimeItem.get("key"));
            // Minutes are truncated to int before conversion, so 90.7 becomes 90.
            itemMap.put("itemduration", Utils.getItemduration(Double.valueOf(Util.null2String(workOverTimeItem.get("hsl"))),
                    Util.null2String(workOverTimeItem.get("hsdw")), (int) jbsc, AccountingUnitEnum.MINUTES));
            resultList.add(itemMap);
        }
        return resultList;
    }
}
