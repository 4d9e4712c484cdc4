package com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 调整打卡点扩展类的入参
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClockPointInfo {
    /** 分析日期 */
    private String analysisDate;
    /** 打卡点 */
    private List<ClockPointDTO> clcokInPointList;
    /** 当天排班（含请假、出差班段） */
    private List<Map<String, Object>> scheduleResult;
    /** 请假和出差班段 */
    private List<Map<String, Object>> askForLeaveAndEvctionScheduleList;
    /** 当天打卡记录 */
    private List<Map<String, Object>> clockInTimeList;
}
