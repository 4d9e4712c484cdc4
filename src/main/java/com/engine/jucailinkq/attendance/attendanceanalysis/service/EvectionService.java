/*
 * Declares evection operations on parameter maps: by time and by duration returning a map, by half
 * day returning a list, plus a getter.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface EvectionService {

    Map<String, Object> evectionByTime(Map<String, Object> params);

    Map<String, Object> evectionByDurationTime(Map<String, Object> params);

    List<Map<String, Object>> evectionByHalfDay(Map<String, Object> params);

    Map<String, Object> getEvection(Map<String, Object> params);
}
