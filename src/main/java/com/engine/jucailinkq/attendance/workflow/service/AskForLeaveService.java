/*
 * Declares four leave-related operations, each taking and returning an untyped map, so the
 * expected keys are set by the implementation.
 */
package com.engine.jucailinkq.attendance.workflow.service;

import java.util.Map;

public interface AskForLeaveService {

    Map<String, Object> getUesdHolidayItem(Map<String, Object> params);

    Map<String, Object> getAskForLeaveRecordList(Map<String, Object> params);

    Map<String, Object> getRestDayInterval(Map<String, Object> params);

    Map<String, Object> generateLeaveInfoList(Map<String, Object> params);

}
