/*
 * Validates a workflow request that cancels leave records before it may proceed. Detail rows
 * marked cx = "1" name leave detail records by cxlyid. The ones not yet cancelled are read from
 * uf_jcl_kq_qjjl_dt1 and passed to the attendance cycle check in MakeUpClockInService, together
 * with the applicant from xjr and today's date. The action returns "1" only when rows were found,
 * the applicant has a cycle, and no date falls in a closed or missing cycle. Each other outcome
 * sets a message on the request manager and returns "0".
 */
package com.engine.jucailinkq.attendance.workflow.action;

import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.MakeUpClockInService;
import com.engine.jucailinkq.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.RequestInfo;

public class EliminationsAskForLeaveAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(EliminationsAskForLeaveAction.class);

    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        String requestid = requestInfo.getRequestid();
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo,0);
        String xjr = mainTableData.get("xjr");

        Map<String, Object> params = Maps.newHashMap();
        params.put("userId",xjr);
        params.put("submitDate",DateUtil.getCurrentDate());

        // Rows whose cx is anything but "1", null included, are dropped, so only rows flagged for
        // cancellation reach the query.
        detailTableData = detailTableData.stream().filter(e->"1".equals(e.get("cx"))).collect(Collectors.toList());
        // only numeric ids are put into the SQL below
        List<String> detailIds = detailTableData.stream().map(e -> e.get("cxlyid")).filter(id -> id != null && id.matches("\\d+")).collect(Collectors.toList());

        // Records already flagged cxqj = '1' are left out. Example: cxlyid values "12", "7a" and
        // null leave detailIds [12], which gives "... id in (12)".
        String sql = "select id,ksrq from uf_jcl_kq_qjjl_dt1 where (cxqj is null or  cxqj <> '1') and id in (" + String.join(",", detailIds) + ")";
        List<Map<String, Object>> detailList = DbTools.getSqlToList(sql);

        params.put("submitStr","ksrq");
        params.put("submitDataList",detailList);

        // This branch is also reached when every selected record was already cancelled, because
        // the query filters those out.
        if (detailList == null || detailList.size() == 0) {
            log.error("未撤销任何假期！");
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent("未撤销任何假期！");
            return "0";
        }

        Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);

        List<Map<String,Object>> closeList = (List<Map<String,Object>>)dataMap.get("closeList");
        List<String> nocycleList = (List<String>) dataMap.get("nocycleList");
        // status must be present in the result, since unboxing a null here throws and execute has
        // no catch around it.
        boolean status = (boolean) dataMap.get("status");

        if(!status) {
            log.error("该人员没有考勤周期");
            requestInfo.getRequestManager().setMessageid("11111"+requestid+"22222");
            requestInfo.getRequestManager().setMessagecontent("该人员没有考勤周期！");
            return "0";
        }

        // Both problem kinds go into one message, so the user sees every offending date at once.
        // nocycleList entries are joined as given; closeList entries contribute their rq value.
        if(closeList.size() > 0 || nocycleList.size() > 0) {
            String message = "";

            if (nocycleList.size() > 0){
                message += String.join(",",nocycleList) + "未找对对应的考勤周期；";
            }

            if(closeList.size() > 0) {
                List<String> list = closeList
                        .stream()
                        .map(e -> e.get("rq").toString())
                        .collect(Collectors.toList());

                message += String.join(",",list) + "对应的考勤周期的考勤周期已关账";
            }

            requestInfo.getRequestManager().setMessageid("11111"+requestid+"22222");
            requestInfo.getRequestManager().setMessagecontent(message);
            return "0";
        }
        return "1";
    }
}
