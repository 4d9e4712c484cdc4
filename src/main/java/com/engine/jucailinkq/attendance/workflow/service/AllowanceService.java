/*
 * Declares a single operation that adds allowance records from a parameter map.
 */
package com.engine.jucailinkq.attendance.workflow.service;

import java.util.Map;

/**
 * @description: 补贴service
 */

public interface AllowanceService {
    Map<String, Object> addAllowanceRecords(Map<String, Object> params);
}
