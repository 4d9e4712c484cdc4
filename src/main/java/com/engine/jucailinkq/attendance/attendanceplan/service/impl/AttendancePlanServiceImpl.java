/*
 * Implements the attendance plan service by wrapping each request map in its own command object
 * and running that command through the inherited command executor. Each method returns whatever
 * map its command produces.
 */
package com.engine.jucailinkq.attendance.attendanceplan.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceplan.cmd.GetAttendanceItemsByPersonDataCmd;
import com.engine.jucailinkq.attendance.attendanceplan.cmd.GetWorkHoursItemByPersonCmd;
import com.engine.jucailinkq.attendance.attendanceplan.service.AttendancePlanService;

import java.util.Map;

public class AttendancePlanServiceImpl extends Service implements AttendancePlanService {

    /**
     * 根据人员信息获取考勤项
    */
    @Override
    public Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> param){
        return commandExecutor.execute(new GetAttendanceItemsByPersonDataCmd(param));
    }

    @Override
    public Map<String, Object> getWorkHoursItemByPerson(Map<String, Object> param) {
        return commandExecutor.execute(new GetWorkHoursItemByPersonCmd(param));
    }
}
