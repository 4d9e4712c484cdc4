/*
 * Handles a POST submit check for make-up clock-in requests. The request parameters become a map
 * and the service checks them; its result map is wrapped by ApiReturnTools.success. An exception
 * is logged and answered with a code 500 error string.
 */
package com.engine.jucailinkq.attendance.workflow.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.MakeUpClockInService;
import com.engine.jucailinkq.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MakeUpClockInAction {
    private static final Logger log = LoggerFactory.getLogger(MakeUpClockInAction.class);

    /**
     * Fetched once per instance without a user argument, and no user is resolved anywhere in this
     * class, so the check sees only the request parameters.
     */
    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @POST
    @Path("/processSubmitCheck")
    @Produces(MediaType.TEXT_PLAIN)
    public String processSubmitCheck(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            // The raw request map is forwarded unchanged; any parsing or validation of the fields
            // is left to the service.
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            Map<String, Object> dataMap = makeUpClockInService.processSubmitCheck(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "processSubmitCheck error");
        }
    }
}
