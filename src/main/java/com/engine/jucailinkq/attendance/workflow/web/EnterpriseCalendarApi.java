/*
 * Exposes a POST endpoint that initialises the enterprise calendar. It resolves the calling user,
 * hands all request parameters to a calendar service built for that user and wraps the returned
 * map with ApiReturnTools.success.
 */
package com.engine.jucailinkq.attendance.workflow.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.EnterpriseCalendarService;
import com.engine.jucailinkq.attendance.workflow.service.impl.EnterpriseCalendarServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class EnterpriseCalendarApi {

    private EnterpriseCalendarService getEnterpriseCalendarService(User user) {
        return ServiceUtil.getService(EnterpriseCalendarServiceImpl.class, user);
    }


    /**
     * 初始化企业日历
     */
    @POST
    @Path("/initCalendar")
    @Produces(MediaType.TEXT_PLAIN)
    public String initCalendar(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // No try/catch surrounds these calls, so an exception from the user lookup or from
        // initCalendar leaves this method instead of becoming an error string.
        User user = HrmUserVarify.getUser(request, response);
        Map<String, Object> apidatas = getEnterpriseCalendarService(user).initCalendar(ParamUtil.request2Map(request));
        return ApiReturnTools.success(apidatas);
    }
}
