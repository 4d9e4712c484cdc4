/*
 * Returns the hours a batch leave request held on its leave balances when the request is archived.
 * It reads the allocation rows from the request's second detail table and sums their sysc per
 * balance id. For each balance it takes that sum off ztsc and adds it to yxsc. Balances come from
 * those in effect on the first row's start date, with any others loaded by id.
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

/**
 * @description 流程基础设置->请假申请->批量请假申请流程->归档后动作
 */
public class BatchAskForLeaveWorkFlowArchivingAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(BatchAskForLeaveWorkFlowArchivingAction.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        log.debug("mainTableData : [{}]", mainTableData);

        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
        log.debug("detailTableData : [{}]", detailTableData);

        List<Map<String, String>> detailTable2 = CommonUtil.getDetailTableInfo(requestInfo, 1);
        log.debug("detailTableData : [{}]", detailTable2);

        // The first detail row's start date selects which balances are preloaded, so detail table
        // 1 must have at least one row.
        String firstStartDate = detailTableData.get(0).get("ksrq");
        // Not filtered by employee or leave type: every balance whose validity range covers that
        // date is loaded, keyed by id.
        String sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye where sxrq<=? and yqsxrq>=? order by sxrq";

        List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, firstStartDate, firstStartDate);
        Map<String, Object> holidayBalanceMap = holidayBalanceList.stream().collect(Collectors.toMap(e -> e.get("id").toString(), e -> e));
        try {
            if (detailTable2.size() > 0) {
                //最后再更新假期余额
                Map<String, Object> balanceMap = Maps.newHashMap();
                // Example: two rows of 4 and 2 against the same balance sum to 6 for that balance.
                for (Map<String, String> data : detailTable2) {
                    String jqye = Util.null2String(data.get("jqye"));
                    double sysc = Double.valueOf(data.get("sysc").toString());
                    double havedSysc = balanceMap.get(jqye) == null ? 0 : Double.valueOf(balanceMap.get(jqye).toString());

                    sysc = Utils.add(sysc, havedSysc);

                    balanceMap.put(jqye, sysc);
                }

                //这里要计算退回的值，这个值就是本次占有的假期总额
                for (Map.Entry<String, Object> entry : balanceMap.entrySet()) {
                    String id = entry.getKey();
                    double ztsc = Double.valueOf(entry.getValue().toString());
                    //首个开始日期不在有效期内的假期余额(如请假跨越余额周期)按id查询
                    Map<String, Object> map = (Map) holidayBalanceMap.computeIfAbsent(id, k -> DbTools.getSqlToMap("select yxsc,ztsc from uf_jcl_kq_jqye where id=?", k));
                    double havedztsc = Util.null2String(map.get("ztsc")).equals("") ? 0 : Double.valueOf(map.get("ztsc").toString());
                    double havedyxsc = Util.null2String(map.get("yxsc")).equals("") ? 0 : Double.valueOf(map.get("yxsc").toString());
                    //要用总额减去退回值（这个退回值本次消耗的总额），也就是要减去请假总额，之前的本次请假总额已经在占用的时候自动扣除了
                    double updatedztsc = Utils.subtract(havedztsc, ztsc);
                    //要用有效的值加上要退回的值
                    double updatedyxsc = Utils.add(havedyxsc, ztsc);

                    String updateSql = "update uf_jcl_kq_jqye set yxsc=?,ztsc=? where id=?";

                    boolean status = DbTools.update(updateSql, updatedyxsc, updatedztsc, id);
                    if (!status) {
                        String message = "更新假期余额失败";
                        log.error(message);
                        requestInfo.getRequestManager().setMessageid("11111" + requestInfo.getRequestid() + "22222");
                        requestInfo.getRequestManager().setMessagecontent(message);
                        // Stops at the first failed update, and the balances updated before it
                        // keep their new values.
                        return "0";
                    }

                }

            }
        } catch (Exception e) {
            log.error("BatchAskForLeaveWorkFlowArchivingAction error : [{}]", e);
            // Unlike the failure above, no message is set on the request here; the action only
            // returns "0".
            return "0";
        }

        return "1";
    }
}
