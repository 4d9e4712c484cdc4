/*
 * Exposes the attendance plan lookups as POST endpoints. Each endpoint turns the request
 * parameters into a map, passes it to the service and returns the resulting map wrapped as a
 * plain-text success response.
 */
package com.engine.jucailinkq.attendance.attendanceplan.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.jucailinkq.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * @description 考勤方案
 */
public class AttendancePlanAction {

    /**
     * The service is obtained once per action object and shared by both endpoints.
     */
    private AttendancePlanService basicsetService = ServiceUtil.getService(AttendancePlanServiceImpl.class);


    /**
     * 根据人员信息获取考勤项
     * @param request
     * @param response
     * @return
     */
    @POST
    @Path("/getAttendanceItemsByPerson")
    @Produces(MediaType.TEXT_PLAIN)
    public String getAttendanceItemsByPerson(@Context HttpServletRequest request,
                                             @Context HttpServletResponse response) {
        // All request parameters are forwarded to the service unchanged.
        Map<String, Object> paramMap = ParamUtil.request2Map(request);
        Map<String, Object> dataMap = basicsetService.getAttendanceItemsByPerson(paramMap);
        // Only the success form is built here, so any exception from the service propagates
        // instead of becoming an error response.
        return ApiReturnTools.success(dataMap);
    }

    @POST
    @Path("/getWorkHoursItemByPerson")
    @Produces(MediaType.TEXT_PLAIN)
    public String getWorkHoursItemByPerson(@Context HttpServletRequest request,
                                             @Context HttpServletResponse response) {
        Map<String, Object> paramMap = ParamUtil.request2Map(request);
        Map<String, Object> dataMap = basicsetService.getWorkHoursItemByPerson(paramMap);
        return ApiReturnTools.success(dataMap);
    }

}
