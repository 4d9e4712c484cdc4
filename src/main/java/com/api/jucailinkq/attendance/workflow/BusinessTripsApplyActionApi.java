/*
 * Publishes BusinessTripsApplyApi's inherited resource methods under the JAX-RS path
 * /attendance/businesstripsapply.
 */
package com.api.jucailinkq.attendance.workflow;

import com.engine.jucailinkq.attendance.workflow.web.BusinessTripsApplyApi;

import javax.ws.rs.Path;

@Path("/attendance/businesstripsapply")
public class BusinessTripsApplyActionApi extends BusinessTripsApplyApi {
}
