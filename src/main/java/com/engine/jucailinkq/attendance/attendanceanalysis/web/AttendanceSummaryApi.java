/*
 * Exposes the attendance summary service over JAX-RS. Every endpoint resolves the current User
 * from the request, obtains an AttendanceSummaryServiceImpl bound to that user and passes the
 * request parameters as a map. The text endpoints wrap the service result with
 * ApiReturnTools.success and turn any exception into an error with code "500" and the exception
 * message. The export endpoint instead writes the file straight to the response.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.AttendanceSummaryService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.AttendanceSummaryServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;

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

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * 出勤汇总
 */
public class AttendanceSummaryApi {
    private static final Logger log = LoggerFactory.getLogger(AttendanceSummaryApi.class);

    /**
     * A service instance is obtained on each call for the given user.
     */
    private AttendanceSummaryService getService(User user) {
        return ServiceUtil.getService(AttendanceSummaryServiceImpl.class, user);
    }

    /**
     * 生成出勤汇总
     */
    @POST
    @Path("/addAttendanceSummary")
    @Produces(MediaType.TEXT_PLAIN)
    public String addAttendanceSummary(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // Reads startDate, endDate and the optional userIds from the request; the response carries
        // total, the number of summary rows written.
        try {
            User user = HrmUserVarify.getUser(request, response);
            return ApiReturnTools.success(getService(user).addAttendanceSummary(ParamUtil.request2Map(request)));
        } catch (Exception e) {
            log.error("addAttendanceSummary fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", e.getMessage());
        }
    }

    /**
     * 出勤汇总报表
     */
    @POST
    @Path("/getCqSummaryReport")
    @Produces(MediaType.TEXT_PLAIN)
    public String getCqSummaryReport(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // Returns the rows stored for exactly the requested startDate/endDate pair; it does not
        // rebuild them.
        try {
            User user = HrmUserVarify.getUser(request, response);
            return ApiReturnTools.success(getService(user).getCqSummaryReport(ParamUtil.request2Map(request)));
        } catch (Exception e) {
            log.error("getCqSummaryReport fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", e.getMessage());
        }
    }

    /**
     * 出勤汇总报表查询条件
     */
    @POST
    @Path("/getCqSummarySearchCondition")
    @Produces(MediaType.TEXT_PLAIN)
    public String getCqSummarySearchCondition(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            User user = HrmUserVarify.getUser(request, response);
            return ApiReturnTools.success(getService(user).getCqSummarySearchCondition(ParamUtil.request2Map(request)));
        } catch (Exception e) {
            log.error("getCqSummarySearchCondition fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", e.getMessage());
        }
    }

    /**
     * 导出出勤汇总报表
     */
    @GET
    @Path("/exportCqSummaryReport")
    @Produces("application/octet-stream")
    public void exportCqSummaryReport(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // There is no try block here: the service catches failures while writing the response
        // itself, and its result flag is discarded, so the client only sees what reached the
        // stream.
        User user = HrmUserVarify.getUser(request, response);
        getService(user).exportCqSummaryReport(ParamUtil.request2Map(request), request, response);
    }

    /**
     * 刷新每日出勤视图
     */
    @POST
    @Path("/refreshViewAttendanceDaily")
    @Produces(MediaType.TEXT_PLAIN)
    public String refreshViewAttendanceDaily(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            // Recreates the union view that addAttendanceSummary reads; result holds the return
            // value of DbTools.update.
            User user = HrmUserVarify.getUser(request, response);
            return ApiReturnTools.success(getService(user).refreshViewAttendanceDaily());
        } catch (Exception e) {
            log.error("refreshViewAttendanceDaily fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", e.getMessage());
        }
    }
}
