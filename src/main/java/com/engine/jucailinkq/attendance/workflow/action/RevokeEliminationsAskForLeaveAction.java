/*
 * Applies the revocations in a leave-cancel request and returns leave time to the balances it was
 * taken from. The main-table qjlx selects the leave item whose hsdw is read. Detail rows from
 * every detail table are reduced to their cxsm, cxlyid and cx cells, and rows with cx equal to "1"
 * are kept. For each kept row with a cxlyid, the uf_jcl_kq_qjjl_dt1 row is marked revoked with
 * this request id, and updateHoliday then moves the deducted amounts on each uf_jcl_kq_jqye
 * balance from yxsc back to wxsc. Any exception logs the stack trace, sets an error message and
 * returns "0".
 */
package com.engine.jucailinkq.attendance.workflow.action;

import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.MakeUpClockInService;
import com.engine.jucailinkq.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DbTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.Row;

/**
 * 撤销请假的action
 */
public class RevokeEliminationsAskForLeaveAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(RevokeEliminationsAskForLeaveAction.class);

    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        log.debug("RevokeEliminationsAskForLeaveAction,do action on request:" + requestInfo.getRequestid());
        String requestid = requestInfo.getRequestid();
        try {
            HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
            String qjlx = mainTableData.get("qjlx"); //请假类型

            // 查询考勤项目的核算单位
            String queryItemsql = "select hsdw,hsl from uf_jcl_kq_kqxm  where id=?";
            // holidayItem is read only when a row is revoked; if hsdw is null there, toString
            // throws and the catch block rejects the request.
            Map<String, Object> holidayItem = DbTools.getSqlToMap(queryItemsql, qjlx);


            // 获取销假申请明细信息
            DetailTable[] detailTable = requestInfo.getDetailTableInfo().getDetailTable();
            log.debug("RevokeLeaveAction detailTable : [{}], length : {}", Arrays.toString(detailTable), detailTable.length);
            List<Map<String, String>> updateList = new ArrayList<>();
            // All detail tables are scanned, not just the first, and rows from each are collected
            // into one list.
            if(detailTable.length > 0){
                for (DetailTable table : detailTable) {
                    Row[] rows = table.getRow();
                    for (Row row : rows) {
                        Cell[] cells = row.getCell();
                        Map<String, String> itemMap = new HashMap<>();
                        // Only the cxsm, cxlyid and cx cells are copied; null values become "".
                        for (Cell cell : cells) {
                            String name = Util.null2String(cell.getName());
                            log.debug("RevokeLeaveAction key : {}, value : {}", cell.getName(), cell.getValue());
                            if("cxsm".equals(name)){
                                itemMap.put("cxsm", Util.null2String(cell.getValue()));
                            }
                            if("cxlyid".equals(name)){
                                itemMap.put("cxlyid", Util.null2String(cell.getValue()));
                            }
                            if("cx".equals(name)){
                                itemMap.put("cx", Util.null2String(cell.getValue()));
                            }
                        }
                        log.debug("RevokeEliminationsAskForLeaveAction itemMap : [{}]", itemMap);
                        // Only rows whose cx is exactly "1" are revoked; any other value,
                        // including blank, leaves the row untouched.
                        if (Util.null2String(itemMap.get("cx")).equals("1")) {
                            updateList.add(itemMap);
                        }
                    }
                }
            }
            log.debug("RevokeLeaveAction updateList : [{}]", updateList);
            if(updateList.size()>0){
                updateList.forEach(updateItem -> {
                    // Rows with a blank cxlyid are skipped, because there is no leave detail to
                    // mark or balance to restore.
                    if(StringUtils.isNotBlank(updateItem.get("cxlyid"))){
                        /* 更新请假记录明细的撤销状态 */
                        String sql = "update uf_jcl_kq_qjjl_dt1 set cxly=0,cxqj=1,cxsm=?,cxid=? where id = ?";
                        log.debug("RevokeEliminationsAskForLeaveAction sql : [{}]", sql);
                        // The current request id is stored as cxid and the row's cxsm as cxsm, and
                        // cxlyid selects the dt1 row.
                        DbTools.update(sql, Util.null2String(updateItem.get("cxsm")), requestid, updateItem.get("cxlyid"));

                        log.debug("RevokeEliminationsAskForLeaveAction cxsm : {}, requestid : {}, cxlyid : {}", Util.null2String(updateItem.get("cxsm")),requestid,updateItem.get("cxlyid"));

                        // 更新休假额度
                        this.updateHoliday(updateItem.get("cxlyid"), holidayItem.get("hsdw").toString());
                    }
                });
            }
            return "1";
        } catch (Exception e) {
            log.debug("流程数据报错:RevokeLeaveAction:");
            StringWriter errorsWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(errorsWriter));
            log.debug(errorsWriter.toString());
            requestInfo.getRequestManager().setMessageid("11111" + requestInfo.getRequestid() + "22222");
            requestInfo.getRequestManager().setMessagecontent("【更改请假撤销状态action】报错，请联系管理员！");
        }
        return "0";
    }

    /**
     * 更新假期(日或者小时)
     *
     * @param dt1Id
     * @param hsdw
     */
    public void updateHoliday(String dt1Id, String hsdw) {
        // Joins dt2 rows to the given dt1 row on mainid and glmxid; each dt2 row names a balance
        // in jqye and the amount taken from it in sysc.
        String sql = "select a.glmxid,a.jqye,sysc,b.qjsc,b.qtj,b.btj from uf_jcl_kq_qjjl_dt2 a left join uf_jcl_kq_qjjl_dt1 b" +
                " on a.mainid=b.mainid and a.glmxid=b.glmxid  where b.id=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, dt1Id);
        log.debug("updateHoliday dataList :[{}]", dataList);
        // Grouping by jqye gives each balance one update for the summed amount; a null jqye or
        // sysc throws on toString.
        Map<String, List<Map<String, Object>>> datagroupbyId = dataList.stream().collect(Collectors.groupingBy(item -> item.get("jqye").toString()));
        for (Map.Entry<String, List<Map<String, Object>>> entry : datagroupbyId.entrySet()) {
            String jqyeId = entry.getKey();
            List<Map<String, Object>> list = entry.getValue();
            // 退回请假时从该假期余额实际扣减的时长
            double qjsc = list.stream().mapToDouble(item -> Double.valueOf(item.get("sysc").toString())).sum();
            // 更新休假额度
            sql = "update uf_jcl_kq_jqye set yxsc=yxsc-" + qjsc + ",wxsc=wxsc+" + qjsc + " where id=?";
            log.debug("updateHoliday sql : [{}]", sql);
            DbTools.update(sql, jqyeId);
        }
    }
}
