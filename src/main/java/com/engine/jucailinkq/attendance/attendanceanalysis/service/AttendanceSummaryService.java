/*
 * Declares attendance summary operations on parameter maps: adding summaries, building the summary
 * report and its search conditions, exporting the report through the servlet request and response,
 * and refreshing a daily view with no input.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AttendanceSummaryService {
    Map<String, Object> addAttendanceSummary(Map<String, Object> params);

    Map<String, Object> getCqSummaryReport(Map<String, Object> params);

    Map<String, Object> getCqSummarySearchCondition(Map<String, Object> params);

    Map<String, Object> exportCqSummaryReport(Map<String, Object> params, HttpServletRequest request, HttpServletResponse response);

    Map<String, Object> refreshViewAttendanceDaily();
}
