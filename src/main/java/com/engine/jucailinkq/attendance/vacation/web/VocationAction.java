/*
 * Serves a GET endpoint that starts vacation generation in VocationService. Request parameters
 * become a map, the form mode id found for the uf_jcl_kq_jqed table is added under "modeId", and
 * the service runs on that map. The caller gets a success reply with an empty payload, or an error
 * reply if any step throws.
 */
package com.engine.jucailinkq.attendance.vacation.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.vacation.service.VocationService;
import com.engine.jucailinkq.attendance.vacation.service.impl.VocationServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Maps;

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

public class VocationAction {
    private static final Logger log = LoggerFactory.getLogger(VocationAction.class);

    private VocationService vocationService = ServiceUtil.getService(VocationServiceImpl.class);

    @GET
    @Path("/generateVocation")
    @Produces({MediaType.TEXT_PLAIN})
    public String generateVocation(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
            String modeId = formmodeIdMap.get("uf_jcl_kq_jqed");
            // modeId is put after request2Map, so it replaces any request parameter of the same
            // name.
            paramMap.put("modeId",modeId);
            vocationService.generateVocation(paramMap);
            return ApiReturnTools.success(Maps.newHashMap());
        } catch (Exception e){
            // Every exception from the parameter copy, the lookup or the service ends here and
            // becomes the error reply instead of propagating.
            log.error("sync fund status fail,catch error: [{}]", e);
            return ApiReturnTools.error("200","查询失败");
        }
    }
}
