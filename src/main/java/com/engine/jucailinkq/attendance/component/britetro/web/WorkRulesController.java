/*
 * Exposes three JAX-RS endpoints: the shift list, the department schedule, and saving a calendar
 * schedule. Each handler resolves the current User from the request and response and obtains a
 * WorkRulesServiceImpl bound to that user. It then passes one of the service's methods and its
 * input to ResponseResult.run, whose String result becomes the JSON body. The list call takes only
 * the resourceIds query parameter, while the other two hand over every request parameter as a map.
 */
package com.engine.jucailinkq.attendance.component.britetro.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.component.britetro.service.WorkRulesService;
import com.engine.jucailinkq.attendance.component.britetro.service.impl.WorkRulesServiceImpl;
import com.engine.jucailinkq.common.util.ResponseResult;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * @Description 排班接口：这里的接口可以将fromdata数据的各个接口请求到后台数据库
 */
public class WorkRulesController {

    /**
     * Looks the service up through ServiceUtil with the given user, so each handler calls this
     * only after resolving its own User.
     */
    private WorkRulesService getWorkRulesService(User user) {
        return ServiceUtil.getService(WorkRulesServiceImpl.class, user);
    }

    /**
     * @Description 获取班次表
     */
    @GET
    @Path("/list")
    @Produces(MediaType.APPLICATION_JSON)
    public String getWorkRulesList(@Context HttpServletRequest request, @Context HttpServletResponse response,
            @QueryParam("resourceIds") String resourceIds) {
        User user = HrmUserVarify.getUser(request, response);
        return new ResponseResult<String, Map<String, Object>>(user).run(getWorkRulesService(user)::getWorkRulesList, resourceIds);
    }

    /**
     * @Description 获取部门排班
     */
    @GET
    @Path("/queryDepartSchedule")
    @Produces(MediaType.APPLICATION_JSON)
    public String getDepartSchedule(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        User user = HrmUserVarify.getUser(request, response);
        // Every request parameter is converted into the map the service reads, and the handler
        // itself checks none of them.
        Map<String, Object> paramMap = ParamUtil.request2Map(request);
        return new ResponseResult<Map<String, Object>, Map<String, Object>>(user)
                .run(getWorkRulesService(user)::getDepartSchedule, paramMap);
    }

    /**
     * @Description 保存排班表
     */
    @POST
    @Path("/saveCalendarWork")
    @Produces(MediaType.APPLICATION_JSON)
    public String saveCalendarWork(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        User user = HrmUserVarify.getUser(request, response);
        Map<String, Object> paramMap = ParamUtil.request2Map(request);
        return new ResponseResult<Map<String, Object>, Map<String, Object>>(user)
                .run(getWorkRulesService(user)::saveCalendarWork, paramMap);
    }

}
