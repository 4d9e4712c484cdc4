/*
 * Declares matching one user's punch against their clock information, using a clock-in time map
 * that the caller keeps and passes in.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface ShiftService {
    Map<String, Object> punchMatchShift(String userId, Map<String, Object> clockInTime, List<Map<String, Object>> userClockInfo, Map<String, Map<String, Object>> clockInTimeMap);
}
