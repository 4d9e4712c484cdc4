/*
 * Serves four GET endpoints for leave requests. Each resolves the current user, turns the request
 * parameters into a map and hands that map to a leave service bound to the user, through
 * ResponseResult.run and a method reference. getUesdHolidayItem and generateLeaveInfoList first
 * parse the form's mainTableData and detailTableData strings from JSON with Gson. They put the
 * parsed map and list back under the same keys, so the service receives structured data rather
 * than text. An exception thrown inside any handler is logged and turned into an error string from
 * ApiReturnTools.
 */
package com.engine.jucailinkq.attendance.workflow.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.AskForLeaveService;
import com.engine.jucailinkq.attendance.workflow.service.impl.AskForLeaveServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;
import com.engine.jucailinkq.common.util.ResponseResult;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class AskForLeaveAction {
    private static final Logger log = LoggerFactory.getLogger(AskForLeaveAction.class);


    /**
     * Called once per request with the user just resolved, so each handler works with a service
     * tied to its own caller.
     */
    private AskForLeaveService getAskForLeaveService(User user) {
        return ServiceUtil.getService(AskForLeaveServiceImpl.class, user);
    }

    @GET
    @Path("/getUesdHolidayItem")
    @Produces(MediaType.TEXT_PLAIN)
    public String getUesdHolidayItem(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> param = ParamUtil.request2Map(request);
            User user = HrmUserVarify.getUser(request, response);
            // null2String turns a missing parameter into an empty string, and Gson returns null
            // for empty input, so an absent table ends up as a null value under its key rather
            // than an exception.
            String mainTableDataStr = Util.null2String(param.get("mainTableData"));
            String detailTableDataStr = Util.null2String(param.get("detailTableData"));
            Gson gson = new Gson();
            // Gson parses into raw Map and List types, so nested objects become maps and JSON
            // numbers become Double, whatever the declared generic types say.
            Map<String, Object> mainTableData = gson.fromJson(mainTableDataStr, Map.class);
            List<Map<String, String>> detailTableData = gson.fromJson(detailTableDataStr, List.class);
            // Overwrites the original JSON string entries so the service reads parsed objects
            // under the same keys it would otherwise find text in.
            param.put("mainTableData", mainTableData);
            param.put("detailTableData", detailTableData);
            // run receives the service method as a reference together with the prepared map;
            // ResponseResult gets the same user the service was built with.
            return new ResponseResult<Map<String, Object>, Map<String, Object>>(user).run(getAskForLeaveService(user)::getUesdHolidayItem, param);
        } catch (Exception e) {
            log.error("sync fund status fail,catch error: [{}]", e);
            return ApiReturnTools.error("200", "查询失败");
        }
    }


    @GET
    @Path("/getAskForLeaveRecordList")
    @Produces(MediaType.APPLICATION_JSON)
    public String getAskForLeaveRecordList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            User user = HrmUserVarify.getUser(request, response);
            Map<String, Object> param = ParamUtil.request2Map(request);

            // Unlike the two parsing handlers, this passes the raw request map through unchanged,
            // so any JSON-valued parameter stays a string.
            return new ResponseResult<Map<String, Object>, Map<String, Object>>(user).run(getAskForLeaveService(user)::getAskForLeaveRecordList, param);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "getBusinessTripsApplyList error");
        }
    }

    @GET
    @Path("/getRestDayInterval")
    @Produces(MediaType.APPLICATION_JSON)
    public String getRestDayInterval(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            User user = HrmUserVarify.getUser(request, response);
            Map<String, Object> param = ParamUtil.request2Map(request);

            // Same pattern as the record list: the request map is forwarded untouched to
            // getRestDayInterval.
            return new ResponseResult<Map<String, Object>, Map<String, Object>>(user).run(getAskForLeaveService(user)::getRestDayInterval, param);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "getBusinessTripsApplyList error");
        }
    }

    @GET
    @Path("/generateLeaveInfoList")
    @Produces(MediaType.TEXT_PLAIN)
    public String generateLeaveInfoList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> param = ParamUtil.request2Map(request);
            User user = HrmUserVarify.getUser(request, response);
            // Prepares the parameters exactly as getUesdHolidayItem does, so both service methods
            // receive the same shapes for the two table keys.
            String mainTableDataStr = Util.null2String(param.get("mainTableData"));
            String detailTableDataStr = Util.null2String(param.get("detailTableData"));
            Gson gson = new Gson();
            Map<String, Object> mainTableData = gson.fromJson(mainTableDataStr, Map.class);
            List<Map<String, String>> detailTableData = gson.fromJson(detailTableDataStr, List.class);
            param.put("mainTableData", mainTableData);
            param.put("detailTableData", detailTableData);
            // Malformed JSON in either table string throws from Gson before this call and is
            // handled by the catch below.
            return new ResponseResult<Map<String, Object>, Map<String, Object>>(user).run(getAskForLeaveService(user)::generateLeaveInfoList, param);
        } catch (Exception e) {
            log.error("generateLeaveInfoList status fail,catch error: [{}]", e);
            return ApiReturnTools.error("200", "查询失败");
        }
    }


}
