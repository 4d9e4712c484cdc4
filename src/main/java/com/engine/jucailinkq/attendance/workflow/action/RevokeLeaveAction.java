/*
 * Marks travel record detail lines as revoked once a revocation request is submitted. execute
 * walks every row of every detail table of the request and keeps three fields per row. It queues
 * the rows whose cx flag is "1", then issues one update for each queued row that has a cxlyid,
 * stamping the current request id. Any exception is caught and its stack trace logged; a message
 * is set on the request manager and FAILURE_AND_CONTINUE is returned.
 */
package com.engine.jucailinkq.attendance.workflow.action;

import com.engine.jucailinkq.common.util.DbTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 销假流程中，销假单提交之后，修改出差记录中的字段值
 */
public class RevokeLeaveAction implements Action {
    private static final Logger log = LoggerFactory.getLogger(RevokeLeaveAction.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        log.debug("RevokeLeaveAction,do action on request:" + requestInfo.getRequestid());
        // The request id is captured once here so the later lambda can write it into cxid of each
        // updated record.
        String requestid = requestInfo.getRequestid();
        try {
            DetailTable[] detailTable = requestInfo.getDetailTableInfo().getDetailTable();
            log.debug("RevokeLeaveAction detailTable : [{}], length : {}", Arrays.toString(detailTable),
                detailTable.length);
            List<Map<String, String>> updateList = new ArrayList<>();
            if (detailTable.length > 0) {
                for (DetailTable dt : detailTable) {
                    Row[] rows = dt.getRow();
                    for (Row r : rows) {
                        Cell[] cells = r.getCell();
                        // A fresh map per row keeps each row's fields separate; if a row carries
                        // the same cell name twice, the later value overwrites the earlier one.
                        Map<String, String> itemMap = new HashMap<>();
                        for (Cell c : cells) {
                            String name = Util.null2String(c.getName());
                            log.debug("RevokeLeaveAction key : {}, value : {}", c.getName(), c.getValue());
                            if ("cxsm".equals(name)) {
                                itemMap.put("cxsm", Util.null2String(c.getValue()));
                            }
                            if ("cxlyid".equals(name)) {
                                itemMap.put("cxlyid", Util.null2String(c.getValue()));
                            }
                            if ("cx".equals(name)) {
                                itemMap.put("cx", Util.null2String(c.getValue()));
                            }
                        }
                        log.debug("RevokeLeaveAction itemMap : [{}]", itemMap);
                        // Only an exact "1" counts, so a row without a cx cell, or with any other
                        // value, is left out of the update list.
                        if (Util.null2String(itemMap.get("cx")).equals("1")) {
                            updateList.add(itemMap);
                        }
                    }
                }
            }
            log.debug("RevokeLeaveAction updateList : [{}]", updateList);
            if (updateList.size() > 0) {
                /* 更新出差记录明细中的撤销字段，并记录撤销说明和当前流程id */
                updateList.forEach(f -> {
                    // Rows flagged for revocation but lacking a source record id are skipped
                    // without any update or log line.
                    if (StringUtils.isNotBlank(f.get("cxlyid"))) {
                        // Parameters bind in order: the revocation note, the current request id,
                        // then the detail record id taken from cxlyid.
                        String sql = "update uf_jcl_kq_ccjl_dt1 set cxly=0,cxcc=1,cxsm=?,cxid=? where id = ?";
                        log.debug("RevokeLeaveAction sql : [{}]", sql);
                        DbTools.update(sql, Util.null2String(f.get("cxsm")), requestid, f.get("cxlyid"));
                        log.debug("RevokeLeaveAction cxsm : {}, requestid : {}, cxlyid : {}",
                            Util.null2String(f.get("cxsm")), requestid, f.get("cxlyid"));
                    }
                });
            }
            // Success is also returned when no row was queued, so a request with no flagged rows
            // passes without touching the database.
            return Action.SUCCESS;
        } catch (Exception e) {
            log.debug("流程数据报错:RevokeLeaveAction:");
            StringWriter errorsWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(errorsWriter));
            log.debug(errorsWriter.toString());
            // The message id is the request id placed between the fixed strings "11111" and
            // "22222".
            requestInfo.getRequestManager().setMessageid("11111" +
                requestInfo.getRequestid() + "22222");
            requestInfo.getRequestManager().setMessagecontent("【更改出差撤销状态action】报错，请联系管理员！");
            return Action.FAILURE_AND_CONTINUE;
        }
    }
}
