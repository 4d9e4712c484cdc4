/*
 * Declares two operations that take a parameter map and return lists of maps, one of them covering
 * all days.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface ForgetClockInService {
    List<Map<String, Object>> forgetClockInAllDays(Map<String, Object> params);

    List<Map<String, Object>> forgetClockIn(Map<String, Object> params);
}
