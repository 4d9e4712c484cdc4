/*
 * Exposes a POST endpoint that resolves the calling user from the request and passes all request
 * parameters, as a map, to an allowance service built for that user. The service's result map is
 * returned serialized as a JSON string by fastjson.
 */
package com.engine.jucailinkq.attendance.workflow.web;

import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.AllowanceService;
import com.engine.jucailinkq.attendance.workflow.service.impl.AllowanceServiceImpl;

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

public class AllowanceApi {

    /**
     * A fresh service lookup is made on every call with that request's user, so no service or user
     * is kept between requests.
     */
    private AllowanceService getAllowanceService(User user) {
        return ServiceUtil.getService(AllowanceServiceImpl.class, user);
    }

    @POST
    @Path("/addAllowanceRecords")
    @Produces(MediaType.TEXT_PLAIN)
    public String addAllowanceRecords(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        User user = HrmUserVarify.getUser(request, response);
        Map<String, Object> apidatas = getAllowanceService(user).addAllowanceRecords(ParamUtil.request2Map(request));
        // The service's map is serialized as it is, with no success or error envelope added here.
        return JSONObject.toJSONString(apidatas);
    }
}
