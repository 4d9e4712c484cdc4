/*
 * Publishes AttendanceSummaryApi's inherited resource methods under the JAX-RS path
 * /attendance/summary.
 */
package com.api.jucailinkq.attendance.summary;

import com.engine.jucailinkq.attendance.attendanceanalysis.web.AttendanceSummaryApi;

import javax.ws.rs.Path;

@Path("/attendance/summary")
public class AttendanceSummaryActionApi extends AttendanceSummaryApi {
}
