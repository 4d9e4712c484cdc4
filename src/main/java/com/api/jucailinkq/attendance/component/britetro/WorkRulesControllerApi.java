/*
 * Publishes WorkRulesController's inherited resource methods under the JAX-RS path
 * /attendance/component/britetro.
 */
package com.api.jucailinkq.attendance.component.britetro;

import com.engine.jucailinkq.attendance.component.britetro.web.WorkRulesController;

import javax.ws.rs.Path;

@Path("/attendance/component/britetro")
public class WorkRulesControllerApi extends WorkRulesController {
}
