/*
 * Exposes four POST endpoints for scheduling results: querying a data table, saving a result,
 * generating a schedule and batch deletion. Each one converts the request parameters to a map with
 * ParamUtil and forwards it to one SchedulingResultsService method. The returned map is wrapped
 * with ApiReturnTools.success and sent as the plain-text body. None of the endpoints resolves the
 * current user, so the service sees only request parameters. Any exception is logged and turned
 * into an ApiReturnTools.error reply with code "500" rather than propagating.
 */
package com.engine.jucailinkq.attendance.component.persongroup.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.jucailinkq.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SchedulingResultsAction {
    /**
     * Single service instance from ServiceUtil, created with the action object and reused by all
     * four endpoints.
     */
    private SchedulingResultsService basicsetService = ServiceUtil.getService(SchedulingResultsServiceImpl.class);

    @POST
    @Path("/getSchedulingData")
    @Produces(MediaType.TEXT_PLAIN)
    public String getSchedulingData(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            // The endpoint path says getSchedulingData, but the work is delegated to
            // queryDataTable.
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            Map<String, Object> dataMap = this.basicsetService.queryDataTable(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }

    @POST
    @Path("/saveScheduleResult")
    @Produces(MediaType.TEXT_PLAIN)
    public String saveScheduleResult(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            Map<String, Object> dataMap = this.basicsetService.saveScheduleResult(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }

    @POST
    @Path("/generateSchedule")
    @Produces(MediaType.TEXT_PLAIN)
    public String generateSchedule(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            // Generation receives only the flat parameter map, so every input it uses must arrive
            // as a request parameter.
            Map<String, Object> dataMap = this.basicsetService.generateSchedule(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "generateSchedule error");
        }
    }

    @POST
    @Path("/deleteBatchSchedule")
    @Produces(MediaType.TEXT_PLAIN)
    public String deleteBatchSchedule(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            // Batch deletion arrives as a POST with its criteria in the request parameters, and on
            // success the service's returned map is passed back wrapped.
            Map<String, Object> dataMap = this.basicsetService.deleteBatchSchedule(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "generateSchedule error");
        }
    }
}
