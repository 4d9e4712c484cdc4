/*
 * Registers ProcessSubmitCheckApi's inherited resource methods as a JAX-RS root resource at
 * /attendance/processsubmitcheck, and adds only a class logger of its own.
 */
package com.api.jucailinkq.attendance.workflow;

import com.engine.jucailinkq.attendance.workflow.web.ProcessSubmitCheckApi;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/processsubmitcheck")
public class ProcessSubmitCheckActionApi extends ProcessSubmitCheckApi {
    private static final Logger log = LoggerFactory.getLogger(ProcessSubmitCheckActionApi.class);

}
