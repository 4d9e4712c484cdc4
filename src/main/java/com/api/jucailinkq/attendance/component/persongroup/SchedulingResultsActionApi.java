/*
 * Registers SchedulingResultsAction's inherited resource methods as a JAX-RS root resource at
 * /attendance/schedulingresults, and adds only a class logger of its own.
 */
package com.api.jucailinkq.attendance.component.persongroup;

import com.engine.jucailinkq.attendance.component.persongroup.web.SchedulingResultsAction;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/schedulingresults")
public class SchedulingResultsActionApi extends SchedulingResultsAction {
    private static final Logger log = LoggerFactory.getLogger(SchedulingResultsActionApi.class);
}
