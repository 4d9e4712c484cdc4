/*
 * Declares one operation that takes and returns a parameter map, run by work hour.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.Map;

public interface ComprehensiveWorkingHourService {
    Map<String, Object> excuteByWorkHour(Map<String, Object> params);
}
