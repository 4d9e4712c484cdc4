/*
 * Declares leave lookups driven by a parameter map: by time, by duration, by half day returning a
 * boolean, and a plain getter.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.Map;

public interface AskForLeaveService {
    Map<String, Object> askForLeaveByTime(Map<String, Object> params);

    Map<String, Object> askForLeaveByDurationTime(Map<String, Object> params);

    boolean askForLeaveByHalfDay(Map<String, Object> params);

    Map<String, Object> getAskForLeave(Map<String, Object> params);
}
