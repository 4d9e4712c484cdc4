/*
 * Publishes the inherited AttendanceanalysisAction endpoints under the JAX-RS path
 * /attendance/attendanceAnalysis and adds only a static logger.
 */
package com.api.jucailinkq.attendance.attendanceAnalysis;

import com.engine.jucailinkq.attendance.attendanceanalysis.web.AttendanceanalysisAction;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/attendanceAnalysis")
public class AttendanceanalysisActionApi extends AttendanceanalysisAction {
    private final static Logger log = LoggerFactory.getLogger(AttendanceanalysisActionApi.class);
}
