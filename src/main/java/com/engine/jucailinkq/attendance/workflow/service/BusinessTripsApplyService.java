/*
 * Declares one query that returns trip application records inside a result map.
 */
package com.engine.jucailinkq.attendance.workflow.service;

import java.util.Map;

/**
 * @description: 出差申请service
 */

public interface BusinessTripsApplyService {
    Map<String, Object> getBusinessTripsApplyList(Map<String, Object> params);
}
