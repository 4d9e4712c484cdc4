/*
 * Declares one operation that initialises a calendar's year from a parameter map.
 */
package com.engine.jucailinkq.attendance.workflow.service;

import java.util.Map;

/**
 * @description: 企业日历service
 */

public interface EnterpriseCalendarService {
    Map<String, Object> initCalendar(Map<String, Object> params);

}
