/*
 * Publishes CommonAction's inherited resource methods under the JAX-RS path /operate/common.
 */
package com.api.jucailinkq.attendance.common;

import com.engine.jucailinkq.common.web.CommonAction;

import javax.ws.rs.Path;

@Path("/operate/common")
public class CommonActionApi extends CommonAction {
}
