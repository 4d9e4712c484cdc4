/*
 * Registers VocationAction's inherited resource methods at the JAX-RS path /attendance/vocation,
 * and adds only a class logger.
 */
package com.api.jucailinkq.attendance.vocation;

import com.engine.jucailinkq.attendance.vacation.web.VocationAction;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/vocation")
public class VocationActionApi extends VocationAction {
    private static final Logger log = LoggerFactory.getLogger(VocationActionApi.class);
}
