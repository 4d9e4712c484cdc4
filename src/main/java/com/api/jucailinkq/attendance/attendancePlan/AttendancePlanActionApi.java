/*
 * Publishes the inherited AttendancePlanAction endpoints under the JAX-RS path
 * /attendance/attendancePlan and adds only a static logger.
 */
package com.api.jucailinkq.attendance.attendancePlan;

import com.engine.jucailinkq.attendance.attendanceplan.web.AttendancePlanAction;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/attendancePlan")
public class AttendancePlanActionApi extends AttendancePlanAction {
    private static final Logger log = LoggerFactory.getLogger(AttendancePlanActionApi.class);

}
