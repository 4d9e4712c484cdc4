/*
 * Declares allowance handling and abnormal-record removal, each taking and returning a
 * string-keyed map.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.Map;

public interface AllowanceService {
    Map<String, Object> allowanceHandle(Map<String, Object> params);

    Map<String, Object> removeAbnormal(Map<String, Object> params);
}
