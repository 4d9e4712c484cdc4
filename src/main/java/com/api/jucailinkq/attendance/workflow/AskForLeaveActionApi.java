/*
 * Registers AskForLeaveAction's inherited resource methods at the JAX-RS path
 * /attendance/askforleave, and adds only a class logger.
 */
package com.api.jucailinkq.attendance.workflow;

import com.engine.jucailinkq.attendance.workflow.web.AskForLeaveAction;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/askforleave")
public class AskForLeaveActionApi extends AskForLeaveAction {
    private static final Logger log = LoggerFactory.getLogger(AskForLeaveActionApi.class);

}
