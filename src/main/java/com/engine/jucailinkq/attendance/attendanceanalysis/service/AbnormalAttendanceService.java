/*
 * Declares three abnormal-attendance checks on a parameter map: full-day absenteeism returning one
 * map, and late and early-leave checks returning lists.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface AbnormalAttendanceService {
    Map<String, Object> fullDayAbsenteeism(Map<String, Object> params);

    List<Map<String, Object>> beLate(Map<String, Object> params);


    List<Map<String, Object>> leaveEarly(Map<String, Object> params);


}
