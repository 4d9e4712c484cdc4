/*
 * On archiving of a leave request, moves the requested durations of an amount-tracked leave type
 * between two balance columns. execute reads the main table and both detail tables, then loads the
 * applicant's balances for that type that are valid on the first detail row's start date. It
 * merges the second detail table's durations per balance id and writes each merged total back to
 * its balance record. Leave types not listed by CommonUtil.getJqInfoWithAmount succeed without any
 * update. A failed update or an exception ends with FAILURE_AND_CONTINUE.
 */
package com.engine.jucailinkq.attendance.workflow.action.askforleave;

import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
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

public class AskForLeaveWorkFlowArchivingAction implements Action {
    private static final Logger log = LoggerFactory.getLogger(AskForLeaveWorkFlowArchivingAction.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        log.debug("mainTableData : [{}]", mainTableData);
        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
        log.debug("detailTableData : [{}]", detailTableData);
        List<Map<String, String>> detailTable2 = CommonUtil.getDetailTableInfo(requestInfo, 1);
        log.debug("detailTableData : [{}]", detailTable2);
        /*获取基础值*/
        String qjry = mainTableData.get("qjry");
        String jqlx = mainTableData.get("sjqjlx");
        List<String> checkAmountJqIdList = CommonUtil.getJqInfoWithAmount();
        // The first row of the first detail table supplies the reference date; this runs before
        // the try block, so an exception raised here is not handled by the catch below.
        String firstStartDate = detailTableData.get(0).get("ksrq");
        //查询请假人该假期类型在首个开始日期有效的假期余额
        String sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye where ygid=? and jqid=? and sxrq<=? and yqsxrq>=? order by sxrq";
        List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, qjry, jqlx, firstStartDate,
                firstStartDate);
        // Balances are keyed by their id as text so that second-table rows, which reference a
        // balance id in jqye, can be matched directly.
        Map<String, Object> holidayBalanceMap = holidayBalanceList.stream().collect(Collectors.toMap(e -> e.get("id").toString(), e -> e));
        try {
            if (checkAmountJqIdList.contains(jqlx)) {
                /*如果明细2中的假期余额有重复数据，需要将重复的数据时长合并*/
                Map<String, Object> balanceMap = Maps.newHashMap();
                for (Map<String, String> data : detailTable2) {
                    String jqye = Util.null2String(data.get("jqye"));
                    double sysc = Double.valueOf(data.get("sysc").toString());
                    double havedSysc = balanceMap.get(jqye) == null ? 0.0 : Double.valueOf(balanceMap.get(jqye).toString());
                    sysc = Utils.add(sysc, havedSysc);
                    balanceMap.put(jqye, sysc);
                }
                for (Map.Entry<String, Object> entry : balanceMap.entrySet()) {
                    String id = entry.getKey();
                    double ztsc = Double.valueOf(entry.getValue().toString());
                    //首个开始日期不在有效期内的假期余额(如请假跨越余额周期)按id查询
                    Map<String, Object> map = (Map<String, Object>) holidayBalanceMap.computeIfAbsent(id, k -> DbTools.getSqlToMap("select yxsc,ztsc from uf_jcl_kq_jqye where id=?", k));
                    // A missing or empty stored value counts as 0.0.
                    double havedztsc = Util.null2String(map.get("ztsc")).equals("") ? 0.0 : Double.valueOf(map.get("ztsc").toString());
                    double havedyxsc = Util.null2String(map.get("yxsc")).equals("") ? 0.0 : Double.valueOf(map.get("yxsc").toString());
                    // Utils.subtract takes the merged duration out of ztsc and Utils.add puts it
                    // into yxsc, using the values read before this update.
                    double updatedztsc = Utils.subtract(havedztsc, ztsc);
                    double updatedyxsc = Utils.add(havedyxsc, ztsc);
                    //更新假期余额的yxsc和ztsc
                    String updateSql = "update uf_jcl_kq_jqye set yxsc=?,ztsc=? where id=?";
                    boolean response = DbTools.update(updateSql, updatedyxsc, updatedztsc, id);
                    // Processing stops at the first update that reports failure, and its message
                    // is shown on the request.
                    if (!response) {
                        String message = "更新假期余额失败";
                        log.error(message);
                        requestInfo.getRequestManager().setMessageid("11111" + requestInfo.getRequestid() + "22222");
                        requestInfo.getRequestManager().setMessagecontent(message);
                        return Action.FAILURE_AND_CONTINUE;
                    }
                }
            }
            return Action.SUCCESS;
        } catch (Exception e) {
            // The exception is only logged; control then falls through to the failure return
            // below.
            log.error("AskForLeaveWorkFlowSubmitAction error : [{}]", e);
        }
        return Action.FAILURE_AND_CONTINUE;
    }
}
