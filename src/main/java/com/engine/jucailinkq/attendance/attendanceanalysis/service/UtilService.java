/*
 * Declares helpers for attendance analysis: reading scheduling data and clock-in times, recording
 * an item, building clock points, picking the clock-in times worth recording from them, and
 * computing an attendance duration.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;

import java.util.List;
import java.util.Map;

public interface UtilService {

    Map<String, Object> getSchedulingInFormation(Map<String, Object> params);

    List<Map<String, Object>> getClockInTime(Map<String, Object> params);

    void recordItem(Map<String, Object> params);

    Map<String, Object> getNeedRecordClockInTime(List<ClockPointDTO> clockPointDTOList);

    List<ClockPointDTO> getClockInPointCmd(Map<String, Object> params);

    double computeAttendanceDuration(Map<String, Object> params);
}
