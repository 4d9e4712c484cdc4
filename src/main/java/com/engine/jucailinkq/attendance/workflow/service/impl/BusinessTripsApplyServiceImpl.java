/*
 * Fetches one user's trip detail rows for a date range and trip type. The four parameters are read
 * as strings, with null becoming empty, and bound into one parameterised query. The matching rows
 * come back under "result".
 */
package com.engine.jucailinkq.attendance.workflow.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.workflow.service.BusinessTripsApplyService;
import com.engine.jucailinkq.common.util.DbTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * @description: 出差申请
 */

public class BusinessTripsApplyServiceImpl extends Service implements BusinessTripsApplyService {
    private static final Logger log = LoggerFactory.getLogger(BusinessTripsApplyServiceImpl.class);

    @Override
    public Map<String, Object> getBusinessTripsApplyList(Map<String, Object> params) {
        Map<String, Object> retmap = new HashMap<>();
        String targetUserId = Util.null2String(params.get("targetUserId"));
        String businessTripsType = Util.null2String(params.get("businessTripsType"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        log.debug("targetUserId : {}, businessTripsType : {}, startDate : {}, endDate : {}", targetUserId, businessTripsType, startDate, endDate);
        // Excludes rows whose cxcc is 1 but keeps rows where it is null. Only the start date ksrq
        // is range-checked, inclusive at both ends. Detail rows with no main record drop out,
        // because b.cclx must equal the type.
        String detailSql = "select a.id,a.cxcc,a.ksrq,a.kssj,a.jsrq,a.jssj,a.ccsc,a.qtcc,a.btcc,a.cxsm from uf_jcl_kq_ccjl_dt1 a left join uf_jcl_kq_ccjl b on a.mainid=b.id where" +
                " (a.cxcc is null or a.cxcc<>1)" +
                " and a.ccr =? and a.ksrq >= ? and a.ksrq <= ?" +
                " and b.cclx=?";
        List<Map<String, Object>> detailList = DbTools.getSqlToList(detailSql, targetUserId, startDate, endDate, businessTripsType);
        // When nothing matches, "result" holds null rather than an empty list.
        if(detailList.size() > 0){
            retmap.put("result", detailList);
        }else{
            retmap.put("result", null);
        }
        log.debug("detailList : [{}]", detailList);
        return retmap;
    }
}
