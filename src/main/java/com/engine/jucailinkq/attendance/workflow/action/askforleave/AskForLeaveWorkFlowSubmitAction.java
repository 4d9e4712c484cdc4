/*
 * Checks a leave request on submit and reserves hours from the employee's leave balances, or
 * blocks the request with a message. It rejects the request if there are no detail rows, if no
 * attendance period covers them, or if a period is closed. It also rejects a duration below the
 * single-use minimum, and balances whose use count is exhausted are dropped. For leave types that
 * need an amount check, each detail row's duration is split across the balances in expiry order.
 * The resulting allocation rows replace the request's second detail table. Each used balance then
 * gets its total added to ztsc and its wxsc lowered to what is left.
 */
package com.engine.jucailinkq.attendance.workflow.action.askforleave;

import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.workflow.enums.AskAndEvctionWayEnum;
import com.engine.jucailinkq.attendance.workflow.service.MakeUpClockInService;
import com.engine.jucailinkq.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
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
 * @description 流程基础设置->请假申请->请假申请流程->提交后动作
 */
public class AskForLeaveWorkFlowSubmitAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(AskForLeaveWorkFlowSubmitAction.class);

    /**
     * Supplies the attendance-period lookup used to reject dates with no period or with a closed
     * period.
     */
    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        // Failure paths set a message id of "11111" + request id + "22222", set the message text
        // and return "0"; success returns "1".
        String requestid = requestInfo.getRequestid();
        try {
            HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
            log.info("mainTableData : [{}]", mainTableData);

            List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
            log.info("detailTableData : [{}]", detailTableData);

            // Index 1 is the second detail table, which receives the balance allocation rows; it
            // must exist, or the array access throws and the catch block rejects the request.
            String detail2TableName = requestInfo.getDetailTableInfo().getDetailTable()[1].getTableDBName();
            log.info("detail2TableName : [{}]", detail2TableName);

            String qjry = mainTableData.get("qjry");
            String jqlx = mainTableData.get("sjqjlx");

            // Only leave type ids in this list go through the balance split below; any other type
            // is accepted once the count check passes.
            List<String> checkAmountJqIdList = CommonUtil.getJqInfoWithAmount();

            List<Map<String, Object>> detailTable2 = Lists.newArrayList();

            Map<String, Object> params = Maps.newHashMap();
            params.put("userId", qjry);
            params.put("submitDate", DateUtil.getCurrentDate());
            // Tells the period service to read each row's date from the ksrq field of
            // submitDataList.
            params.put("submitStr", "ksrq");
            params.put("submitDataList", detailTableData);

            if (detailTableData == null || detailTableData.size() == 0) {
                log.error("明细表没有数据！");
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent("明细表没有数据！");
                return "0";
            }
            // The first row's start date picks which balances are valid for the count check and
            // the allocation.
            String firstStartDate = detailTableData.get(0).get("ksrq");

            // The result carries a status flag, dates with no period (nocycleList), closed-period
            // entries with an rq date (closeList), and dataList.
            Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);
            List<Map<String, Object>> closeList = (List) dataMap.get("closeList");
            List<String> nocycleList = (List) dataMap.get("nocycleList");
            List<Map<String, Object>> dateList = (List) dataMap.get("dataList");
            boolean status = (boolean) dataMap.get("status");

            if (!status) {
                log.error("该人员没有考勤周期");
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent("该人员没有考勤周期！");
                return "0";
            }

            // Both problems go into one message, so the user sees every date with no period and
            // every closed date at once.
            if (closeList.size() > 0 || nocycleList.size() > 0) {
                String message = "";
                if (nocycleList.size() > 0) {
                    message += String.join(",", nocycleList) + "未找对对应的考勤周期；";
                }

                if (closeList.size() > 0) {
                    List<String> list = closeList.stream().map(e -> e.get("rq").toString()).collect(Collectors.toList());
                    message += String.join(",", list) + "对应的考勤周期的考勤周期已关账";
                }

                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent(message);
                return "0";
            }

            //获取假期额度单位、单次最小休时长、可休次数
            String jqedSql = "select eddw, dczskxsc, edbxdcxw from uf_jcl_kq_jqed where jb = ?";
            Map<String,Object> jqedInfo = DbTools.getSqlToMap(jqedSql, jqlx);
            String eddw = Util.null2String(jqedInfo.get("eddw"));
            String eddwValue = "";
            String minDuration = Util.null2String(jqedInfo.get("dczskxsc"));
            String qjsc = Util.null2String(mainTableData.get("qjsc"));
            String scdw = Util.null2String(mainTableData.get("scdw"));
            String scdwValue = "";
            // The minimum-duration check runs only when the balance rule sets both a unit and a
            // minimum; otherwise it is skipped.
            if (!("".equals(eddw) || "".equals(minDuration))) {
                double minDurationValue = Double.parseDouble(minDuration);
                // 请假时长不能小于额度的最小请假时长
                if (eddw.equals(AccountingUnitEnum.DAY.getKey())) {
                    // Day amounts become hours at 8 hours per day so both sides compare in hours;
                    // for example a 0.5 day minimum becomes 4 hours.
                    minDurationValue *= 8;
                    eddwValue = AccountingUnitEnum.DAY.getValue();
                } else {
                    eddwValue = AccountingUnitEnum.HOUR.getValue();
                }
                //日/小时
                double qjscValue = "".equals(qjsc) ? 0 : Double.parseDouble(qjsc);
                if (scdw.equals(AccountingUnitEnum.DAY.getKey())) {
                    qjscValue *= 8;
                    scdwValue = AccountingUnitEnum.DAY.getValue();
                } else {
                    scdwValue = AccountingUnitEnum.HOUR.getValue();
                }
                // Example: minimum 0.5 day (4 hours) against a request of 3 hours gives 4 > 3, so
                // the request is rejected and the message shows both values in their own units.
                if (Double.compare(minDurationValue, qjscValue) > 0) {
                    String message = "请假时长" + qjsc + scdwValue+ "，不能小于单次最小休时长" +minDuration + eddwValue;
                    log.error(message);
                    requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                    requestInfo.getRequestManager().setMessagecontent(message);
                    return "0";
                }
            }

            //判断本次使用假期类型下可使用次数是否足够
            String allowLeaveNumStr = Util.null2String(jqedInfo.get("edbxdcxw"));

            String sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye where ygid=? and jqid=? and sxrq<=? and yqsxrq>=? order by sxrq";
            // Only the employee's balances for this leave type that are in effect on the first
            // start date (sxrq ≤ date ≤ yqsxrq) are loaded, oldest sxrq first.
            List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, qjry, jqlx, firstStartDate, firstStartDate);

            // The use-count limit applies only when edbxdcxw is set and at least one balance was
            // found.
            if (!allowLeaveNumStr.equals("") && holidayBalanceList.size() > 0) {

                //查询符合该假期类型的额度id，并生成请假使用假期次数表结果，其中包含假期余额id、请假明细表id
                sql = "select a.id, dt2.jqye " +
                        "from uf_jcl_kq_qjjl a " +
                        "left join uf_jcl_kq_qjjl_dt1 dt1 on dt1.mainid = a.id " +
                        "left join uf_jcl_kq_qjjl_dt2 dt2 on dt2.glmxid = dt1.glmxid " +
                        "where a.jqlx = ? and a.qjry = ?" +
                        " and a.cxqj = 0 and dt1.cxqj = 0 and a.jlzt in (0, 1) and dt1.glmxid is not null";
                // The rows are the employee's existing leave records of this type and the balance
                // each allocation row used; a record can repeat once per allocation row.
                List<Map<String, Object>> leaveList = DbTools.getSqlToList(sql, jqlx, qjry);
                // 其中包含假期余额id、假期余额id-请假使用假期次数（即当前请假总额中已使用的额度）
                Map<String, Integer> jqyeUseNumInfo = new HashMap<>();
                // 假期余额id-请假明细表id，如果存在则不重复添加已使用额度（不含本次）
                List<String> leaveUseList = new ArrayList<>();
                Integer useNum = 0;
                for (Map<String, Object> leaveItem : leaveList) {
                    String jqyeId = Util.null2String(leaveItem.get("jqye"));
                    if (!"".equals(jqyeId)) {
                        // The key pairs a record id with a balance id, so a record that drew on
                        // one balance in several rows counts as one use of that balance.
                        String leaveInfo = leaveItem.get("id").toString() + "_" + jqyeId;
                        if (leaveUseList.size() == 0) {
                            // 第一次添加时默认为0，直接使用1
                            leaveUseList.add(leaveInfo);
                            jqyeUseNumInfo.put(jqyeId, 1);
                        } else {
                            if (!leaveUseList.contains(leaveInfo)) {
                                leaveUseList.add(leaveInfo);
                                // 累加请假使用假期次数
                                useNum = jqyeUseNumInfo.get(jqyeId);
                                // A balance not yet seen starts at 1; otherwise its count goes up
                                // by one.
                                jqyeUseNumInfo.put(jqyeId, useNum == null ? 1 : ++useNum);
                            }
                        }
                    }
                }
                holidayBalanceList = holidayBalanceList.stream().filter(f -> {
                    // 获取每个假期余额的累计可使用次数
                    int beforeUseNum = jqyeUseNumInfo.get(f.get("id").toString()) == null ? 0 : jqyeUseNumInfo.get(f.get("id").toString());
                    // 判断累计已使用的可请假次数是否小于本次请假可请次数
                    if (Integer.parseInt(allowLeaveNumStr) > beforeUseNum) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
                if (holidayBalanceList.size() == 0) {
                    String message = "本次使用的假期类型下的假期余额可休次数不足！";
                    log.error(message);
                    requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                    requestInfo.getRequestManager().setMessagecontent(message);
                    return "0";
                }
            }

            // The map holds the same map objects as the list, so the wxsc values changed during
            // allocation are the ones read back at the final update.
            Map<String, Object> holidayBalanceMap = holidayBalanceList.stream().collect(Collectors.toMap(e -> e.get("id").toString(), e -> e));

            //根据ID查询假期类型信息
            sql = "select id,mc,hsdw,hsl,jcbyxsyqjb,yxsydjb,qzsyyxjb  from uf_jcl_kq_kqxm  where id=?";
            Map<String, Object> holidayItem = DbTools.getSqlToMap(sql, jqlx);

            // Checks the type against the amount-check list; other types return "1" right away,
            // without writing detail table 2 or changing any balance.
            if (checkAmountJqIdList.contains(jqlx)) {  //如果该假期类型需要校验额度
                String hsdw = Util.null2String(holidayItem.get("hsdw"));
                String cxjqj = mainTableData.get("cxjqj");
                for (Map<String, String> detailData : detailTableData) {
                    String ksrq = Util.null2String(detailData.get("ksrq"));
                    String kssj = Util.null2String(detailData.get("kssj"));
                    String qtj = Util.null2String(detailData.get("qtj"));//全天假
                    String btj = Util.null2String(detailData.get("btj"));//半天假

                    double leaveDuration = 0; // 变动的扣减时长

                    // A full-day tick counts as 1 and a half-day tick as 0.5. Only the
                    // time-interval and hour methods read the row's own qjsc, and any other case
                    // stays 0.
                    if (qtj.equals(CheckBoxEnum.CHECKED.getKey())) {
                        leaveDuration = 1;
                    } else {
                        if (btj.equals(CheckBoxEnum.CHECKED.getKey())) {
                            leaveDuration = 0.5;
                        } else {
                            if (cxjqj.equals(AskAndEvctionWayEnum.TIME_INTERVAL.getKey())
                                    || cxjqj.equals(AskAndEvctionWayEnum.HOUR.getKey())) {  //如果是时间区间和小时
                                leaveDuration = Double.valueOf(Util.null2String(detailData.get("qjsc")));
                            }
                        }
                    }

                    // Example: a full day for a type counted in hours becomes 1 × 8 = 8 and a half
                    // day 0.5 × 8 = 4; for a type counted in days the values stay 1 and 0.5.
                    if (hsdw.equals(AccountingUnitEnum.HOUR.getKey()) && (cxjqj.equals(AskAndEvctionWayEnum.ALLDAY.getKey())
                            || (cxjqj.equals(AskAndEvctionWayEnum.HALFDAY.getKey())))) { //如果换算单位是小时,那就全天*8,半天*4
                        leaveDuration *= 8;
                    }

                    log.info("leaveDuration : [{}]", leaveDuration);

                    List<Map<String, Object>> holidayBalancefilterList = Lists.newArrayList();
                    // 判断延期失效日期是否大于等于开始日期
                    for (Map<String, Object> map : holidayBalanceList) {
                        if (DateUtil.getTime(map.get("yqsxrq").toString()).compareTo(DateUtil.getTime(ksrq)) >= 0) {
                            holidayBalancefilterList.add(map);
                        }
                    }

                    // Balances are used in sxrq order. Example: 10 hours against wxsc 6 then 8
                    // gives an allocation of 6 (leaving 4), then 4, with the second balance left
                    // at 4.
                    for (Map<String, Object> holidayBalance : holidayBalancefilterList) {
                        double wxsc = Util.null2String(holidayBalance.get("wxsc")).equals("") ? 0 : Double.valueOf(holidayBalance.get("wxsc").toString());
                        if (leaveDuration > 0) {
                            /** 1.对明细表的假期额度进行处理：处理后的结果为对应起始日期下的请假分配结果 */
                            // 组装假期余额变动明细表，明细表数据：包含主表的明细表数据id(请假流程明细表id)，假期余额id，mainid，glrq,sysc
                            Map<String, Object> detail2Map = Maps.newHashMap();
                            // Each allocation row links the request's detail row id, the balance
                            // id, the request's main id, the row's start date and the amount taken
                            // (sysc).
                            detail2Map.put("glmxid", detailData.get("id"));
                            detail2Map.put("jqye", holidayBalance.get("id"));
                            detail2Map.put("mainid", mainTableData.get("id"));
                            detail2Map.put("glrq", detailData.get("ksrq"));

                            if (leaveDuration > wxsc) { //如果请假时间大于未休时间
                                detail2Map.put("sysc", wxsc);
                                leaveDuration = Utils.subtract(leaveDuration, wxsc);
                                wxsc = 0;
                            } else {
                                detail2Map.put("sysc", leaveDuration);
                                wxsc = Utils.subtract(wxsc, leaveDuration);
                                leaveDuration = 0;
                            }
                            detailTable2.add(detail2Map);
                            // The remaining amount is written back into the shared balance map, so
                            // later detail rows and the final update see what this row left.
                            holidayBalance.put("wxsc", wxsc);
                        }
                    }

                    // Any part not covered by the matching balances rejects the whole request,
                    // naming the leave type from the kqxm record.
                    if (leaveDuration > 0) {
                        String message = holidayItem.get("mc") + "假期余额不足！";
                        log.error(message);
                        requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                        requestInfo.getRequestManager().setMessagecontent(message);
                        return "0";
                    }
                }
            } else { //如果不需要校验额度
                return "1";
            }

            log.info("detailTable2 : [{}]", detailTable2);
            // Existing allocation rows for this request are deleted first, so submitting again
            // replaces them rather than adding to them.
            String delteSql = "delete from " + detail2TableName + " where mainid=?";
            DbTools.update(delteSql, mainTableData.get("id"));
            if (detailTable2.size() > 0) {
                boolean status2 = CommonUtil.insertBatch(detailTable2, detail2TableName);
                if (!status2) {
                    String message = "更新流程明细表2失败";
                    log.error(message);
                    requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                    requestInfo.getRequestManager().setMessagecontent(message);
                    return "0";
                }
            }

            //最后再更新请假余额
            Map<String, Object> balanceMap = Maps.newHashMap();
            // Adds up sysc per balance id across all rows; for example 6 and 4 against one balance
            // give 10.
            for (Map<String, Object> data : detailTable2) {
                String jqye = Util.null2String(data.get("jqye"));
                double sysc = Double.valueOf(data.get("sysc").toString());
                double havedSysc = balanceMap.get(jqye) == null ? 0 : Double.valueOf(balanceMap.get(jqye).toString());
                sysc = Utils.add(sysc, havedSysc);
                balanceMap.put(jqye, sysc);
            }

            log.info("balanceMap : [{}]", balanceMap);

            for (Map.Entry<String, Object> entry : balanceMap.entrySet()) {
                String id = entry.getKey();
                double ztsc = Double.valueOf(entry.getValue().toString());
                Map<String, Object> map = (Map) holidayBalanceMap.get(id);
                double havedztsc = Util.null2String(map.get("ztsc")).equals("") ? 0 : Double.valueOf(map.get("ztsc").toString());
                double havedwxsc = Util.null2String(map.get("wxsc")).equals("") ? 0 : Double.valueOf(map.get("wxsc").toString());
                // ztsc grows by the total taken now. wxsc is set to the value left after the
                // split, since the shared map already holds the reduced amount.
                double updatedztsc = Utils.add(havedztsc, ztsc);
                double updatedwxsc = havedwxsc;
                String updateSql = "update uf_jcl_kq_jqye set wxsc=?,ztsc=? where id=?";

                boolean status2 = DbTools.update(updateSql, updatedwxsc, updatedztsc, id);
                if (!status2) {
                    String message = "更新假期余额失败";
                    log.error(message);
                    requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                    requestInfo.getRequestManager().setMessagecontent(message);
                    return "0";
                }

            }
            return "1";

        } catch (Exception e) {
            log.error("AskForLeaveWorkFlowSubmitAction error : [{}]", e);
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent("请假提交校验出错，请联系管理员！");
        }

        // Reached only after an exception, whose message was set in the catch block.
        return "0";
    }
}
