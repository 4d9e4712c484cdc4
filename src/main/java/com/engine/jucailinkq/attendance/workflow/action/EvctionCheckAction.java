/*
 * Checks a business trip request against attendance cycles before it may proceed. Detail rows are
 * grouped by their own ccr traveller, and each group is sent with today's date to
 * MakeUpClockInService, which reports dates that lack a cycle or fall in a closed one. The first
 * group that fails sets a message on the request manager and returns "0"; "1" is returned only
 * after every group passes. Any exception also yields "0", but without a message.
 */
package com.engine.jucailinkq.attendance.workflow.action;

import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.MakeUpClockInService;
import com.engine.jucailinkq.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.RequestInfo;

public class EvctionCheckAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(EvctionCheckAction.class);

    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        String requestid = requestInfo.getRequestid();
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo,0);

        String ccr = mainTableData.get("ccr");

        try {
            // An empty detail table is rejected outright instead of passing with nothing checked.
            if (detailTableData == null || detailTableData.size() == 0) {
                log.error("明细表没有数据！");
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent("明细表没有数据！");
                return "0";
            }

            // Example: rows with ccr "5", "5" and empty, and main ccr "9", form two groups: user 5
            // with two rows, and the empty key checked as user 9.
            Map<String, List<Map<String, String>>> detailGroupMap = detailTableData
                    .stream()
                    .collect(Collectors.groupingBy(e -> Util.null2String(e.get("ccr"))));

            // groupingBy builds a HashMap, so the group order is not fixed. If several groups
            // fail, which message appears can vary, and groups after the first failure are not
            // checked.
            for (Map.Entry<String, List<Map<String, String>>> tableEntry :
                    detailGroupMap.entrySet()) {
                List<Map<String, String>> detailGroupByUserList = tableEntry.getValue();

                Map<String, Object> params = Maps.newHashMap();

                // Rows without their own traveller fall back to the main table's ccr.
                if ("".equals(tableEntry.getKey())) {
                    params.put("userId", ccr);
                } else {
                    params.put("userId", tableEntry.getKey());
                }
                params.put("submitDate", DateUtil.getCurrentDate());

                params.put("submitStr", "ksrq");
                // Only this group's rows are submitted, so each call covers one traveller's dates.
                params.put("submitDataList", detailGroupByUserList);

                Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);

                List<Map<String, Object>> closeList = (List<Map<String, Object>>) dataMap.get("closeList");
                List<String> nocycleList = (List<String>) dataMap.get("nocycleList");
                List<Map<String, Object>> dateList = (List<Map<String, Object>>) dataMap.get("dataList");
                boolean status = (boolean) dataMap.get("status");

                if (!status) {
                    log.error("该人员没有考勤周期");
                    requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                    requestInfo.getRequestManager().setMessagecontent("该人员没有考勤周期！");
                    return "0";
                }

                // Missing-cycle entries come first in the message, then the rq of each closed
                // entry.
                if (closeList.size() > 0 || nocycleList.size() > 0) {
                    String message = "";

                    if (nocycleList.size() > 0) {
                        message += String.join(",", nocycleList) + "未找对对应的考勤周期；";
                    }

                    if (closeList.size() > 0) {
                        List<String> list = closeList
                                .stream()
                                .map(e -> e.get("rq").toString())
                                .collect(Collectors.toList());

                        message += String.join(",", list) + "对应的考勤周期的考勤周期已关账";
                    }

                    requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                    requestInfo.getRequestManager().setMessagecontent(message);
                    return "0";
                }
            }

            return "1";
        } catch (Exception e) {
            log.error("EvctionCheckAction error : [{}]", e);
            return "0";
        }
    }
}
