/*
 * Offers one GET endpoint that resolves the calling user and passes the request parameters as a
 * map to a business-trip application service built for that user. The service result is returned
 * wrapped by ApiReturnTools.success. An exception thrown while doing so is logged and answered
 * with an error string carrying code 500.
 */
package com.engine.jucailinkq.attendance.workflow.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.BusinessTripsApplyService;
import com.engine.jucailinkq.attendance.workflow.service.impl.BusinessTripsApplyServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;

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

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class BusinessTripsApplyApi {
    private static final Logger log = LoggerFactory.getLogger(BusinessTripsApplyApi.class);


    /**
     * A new service lookup is made on every request, using that request's user.
     */
    private BusinessTripsApplyService getBusinessTripsApplyService(User user) {
        return ServiceUtil.getService(BusinessTripsApplyServiceImpl.class, user);
    }

    @GET
    @Path("/getBusinessTripsApplyList")
    @Produces(MediaType.APPLICATION_JSON)
    public String getBusinessTripsApplyList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            User user = HrmUserVarify.getUser(request, response);
            Map<String, Object> param = ParamUtil.request2Map(request);
            // The service result goes straight to ApiReturnTools.success, which forms the reply
            // string in this method.
            return ApiReturnTools.success(getBusinessTripsApplyService(user).getBusinessTripsApplyList(param));
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "getBusinessTripsApplyList error");
        }
    }
}
