/*
 * Three JAX-RS POST endpoints each resolve the caller's User, convert the request parameters into
 * a map and pass it to CommonServiceImpl's query, update or insert method. The result is wrapped
 * by ApiReturnTools.success; any Exception is logged and answered with an error envelope carrying
 * code 500 and the operation's name, so callers read the outcome from api_status rather than from
 * the HTTP status.
 */
package com.engine.jucailinkq.common.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.common.service.CommonService;
import com.engine.jucailinkq.common.service.impl.CommonServiceImpl;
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

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

@Slf4j
public class CommonAction {

    /**
     * The service is obtained on each call for that request's user rather than held in a field.
     */
    private CommonService getCommonService(User user) {
        return ServiceUtil.getService(CommonServiceImpl.class, user);
    }

    /**
     * 通用查询
     */
    @POST
    @Path("/queryCommon")
    @Produces(MediaType.TEXT_PLAIN)
    public String queryCommon(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            User user = HrmUserVarify.getUser(request, response);
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            return ApiReturnTools.success(getCommonService(user).queryCommon(paramMap));
        } catch (Exception e) {
            // The exception fills the {} placeholder, so slf4j writes only its toString and no
            // stack trace.
            log.error("execute fail,catch error: [{}]", e);
            // The reply carries a fixed message; the cause appears only in the log.
            return ApiReturnTools.error("500", "queryCommon error");
        }
    }

    /**
     * 通用修改
     */
    @POST
    @Path("/updateCommon")
    @Produces(MediaType.TEXT_PLAIN)
    public String updateCommon(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            User user = HrmUserVarify.getUser(request, response);
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            return ApiReturnTools.success(getCommonService(user).updateCommon(paramMap));
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "updateCommon error");
        }
    }

    /**
     * 通用插入
     */
    @POST
    @Path("/insertCommon")
    @Produces(MediaType.TEXT_PLAIN)
    public String insertCommon(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            User user = HrmUserVarify.getUser(request, response);
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            return ApiReturnTools.success(getCommonService(user).insertCommon(paramMap));
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "insertCommon error");
        }
    }
}
