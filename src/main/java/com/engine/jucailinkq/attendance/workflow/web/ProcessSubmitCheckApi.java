/*
 * Serves two endpoints for workflow submissions: a POST that runs a submit check on the request
 * parameters, and a GET that returns the service's getEliminationsEvctionList result. Both share
 * one service instance created with the class, and neither resolves the calling user. Each wraps
 * the returned map with ApiReturnTools.success and turns an exception into a logged code 500 error
 * string.
 */
package com.engine.jucailinkq.attendance.workflow.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.ProcessSubmitCheckService;
import com.engine.jucailinkq.attendance.workflow.service.impl.ProcessSubmitCheckServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 提交校验
 */
public class ProcessSubmitCheckApi {
    private static final Logger log = LoggerFactory.getLogger(ProcessSubmitCheckApi.class);

    /**
     * Created when the instance is built and shared by both endpoints; getService is called
     * without a user, so no caller identity reaches either service method.
     */
    private ProcessSubmitCheckService processSubmitCheckService = ServiceUtil.getService(ProcessSubmitCheckServiceImpl.class);

    @POST
    @Path("/processSubmitCheck")
    @Produces(MediaType.TEXT_PLAIN)
    public String processSubmitCheck(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            // The request map is passed through untouched, so the service sees every parameter as
            // it arrived.
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            Map<String, Object> dataMap = processSubmitCheckService.processSubmitCheck(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "processSubmitCheck error");
        }
    }

    @GET
    @Path("/getEliminationsEvctionList")
    @Produces(MediaType.APPLICATION_JSON)
    public String getEliminationsEvctionList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            // Same flow as the submit check: the parameters go to the service unparsed and its map
            // is wrapped as a success reply.
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            Map<String, Object> dataMap = processSubmitCheckService.getEliminationsEvctionList(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "getBusinessTripsApplyList error");
        }
    }

}
