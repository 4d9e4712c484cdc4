/*
 * Exposes two JAX-RS endpoints for person groups. Each one turns the raw request parameters into a
 * map and hands it to a person-group service. The returned map is wrapped with
 * ApiReturnTools.success and sent as the plain-text response body. Any exception is logged and
 * answered with ApiReturnTools.error using code "500", so callers get a reply body instead of a
 * propagated failure.
 */
package com.engine.jucailinkq.attendance.component.persongroup.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.component.persongroup.service.PersonGroupService;
import com.engine.jucailinkq.attendance.component.persongroup.service.impl.PersonGroupServiceImpl;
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

import lombok.extern.slf4j.Slf4j;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

@Slf4j
public class PersonGroupAction {
    /**
     * Service instance obtained once per action object through ServiceUtil and shared by both
     * endpoints.
     */
    private PersonGroupService basicsetService = ServiceUtil.getService(PersonGroupServiceImpl.class);

    @GET
    @Path("/getHrmCondition")
    @Produces(MediaType.TEXT_PLAIN)
    public String getHrmCondition(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            // Only this endpoint resolves the current user from the request and response, and the
            // service receives that user alongside the parameters.
            User user = HrmUserVarify.getUser(request, response);
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            Map<String, Object> dataMap = this.basicsetService.getHrmCondition(paramMap, user);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "getHrmCondition error");
        }
    }

    @POST
    @Path("/saveApplicableOrganization")
    @Produces(MediaType.TEXT_PLAIN)
    public String saveApplicableOrganization(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            // Unlike getHrmCondition, no user is resolved here; the service gets only the request
            // parameters.
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            Map<String, Object> dataMap = this.basicsetService.saveApplicableOrganization(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }
}
