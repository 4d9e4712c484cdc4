/*
 * Declares the attendance plan lookups by person, one for attendance items and one for work-hour
 * statistic items, each taking and returning a parameter map.
 */
package com.engine.jucailinkq.attendance.attendanceplan.service;

import java.util.Map;

public interface AttendancePlanService {

    /**
     * 根据人员信息获取考勤项
    */
    Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> param);

    /**
     * 根据人员信息获取工时统计项
     */
    Map<String, Object> getWorkHoursItemByPerson(Map<String, Object> param);
}
