/*
 * Declares recording overtime from a parameter map, returning a list of maps.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface WorkOverTimeService {

    List<Map<String, Object>> recordWorkOverTime(Map<String, Object> params);
}
