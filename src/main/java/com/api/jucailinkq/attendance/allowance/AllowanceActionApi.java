/*
 * Publishes the inherited AllowanceApi endpoints under the JAX-RS path /attendance/allowance.
 */
package com.api.jucailinkq.attendance.allowance;

import com.engine.jucailinkq.attendance.workflow.web.AllowanceApi;

import javax.ws.rs.Path;

@Path("/attendance/allowance")
public class AllowanceActionApi extends AllowanceApi {
}
