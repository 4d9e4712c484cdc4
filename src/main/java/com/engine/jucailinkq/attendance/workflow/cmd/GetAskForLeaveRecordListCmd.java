/*
 * Lists a person's leave detail rows that are not flagged withdrawn and whose parent record has
 * jlzt 1, ordered by start date. A leave type and an inclusive start-date range can narrow the
 * query. The target defaults to the current user when no targetUserId is given, and the rows are
 * returned under the key result.
 */
package com.engine.jucailinkq.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.User;

/**
 * 销假：查询人员未撤销的请假明细
 */
public class GetAskForLeaveRecordListCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetAskForLeaveRecordListCmd.class);

    private User user;

    public GetAskForLeaveRecordListCmd(Map<String, Object> params, User user) {
        this.params = params;
        this.user = user;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> retmap = Maps.newHashMap();
        String targetUserId = Util.null2String(params.get("targetUserId"));
        // With no targetUserId and a null user, the target stays empty and the query binds an
        // empty id.
        if ("".equals(targetUserId) && user != null) {
            targetUserId = String.valueOf(user.getUID());
        }
        String askForLeaveType = Util.null2String(params.get("askForLeaveType"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        // Bind values are appended in the same order as their placeholders, with the person id
        // always first.
        List<Object> args = Lists.newArrayList(targetUserId);
        // The where clause filters on b columns, so joined rows without a detail are dropped and
        // the left join behaves like an inner join.
        String sql = "select b.id,b.qjry,b.jqlx,b.ksrq,b.kssj,b.jsrq,b.jssj,b.qjsc,b.qtj,b.btj,b.cxqj,b.cxsm from uf_jcl_kq_qjjl a" +
                " left join uf_jcl_kq_qjjl_dt1 b on a.id = b.mainid where (b.cxqj is null or b.cxqj<>1) and b.qjry=? and a.jlzt = 1";
        if (!"".equals(askForLeaveType)) {
            sql += " and b.jqlx=?";
            args.add(askForLeaveType);
        }
        // Both bounds compare against the start date ksrq and include equal values, so a leave
        // starting in range is returned even if it ends after endDate.
        if (!"".equals(startDate)) {
            sql += " and b.ksrq>=?";
            args.add(startDate);
        }
        if (!"".equals(endDate)) {
            sql += " and b.ksrq<=?";
            args.add(endDate);
        }
        List<Map<String, Object>> detailList = DbTools.getSqlToList(sql + " order by b.ksrq", args.toArray());
        log.debug("detailList : [{}]", detailList);
        retmap.put("result", detailList);
        return retmap;
    }
}
