/*
 * Registers PersonGroupAction's inherited resource methods as a JAX-RS root resource at
 * /attendance/persongroup, and adds only a class logger of its own.
 */
package com.api.jucailinkq.attendance.component.persongroup;

import com.engine.jucailinkq.attendance.component.persongroup.web.PersonGroupAction;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/persongroup")
public class PersonGroupActionApi extends PersonGroupAction {
    private static final Logger log = LoggerFactory.getLogger(PersonGroupActionApi.class);
}
