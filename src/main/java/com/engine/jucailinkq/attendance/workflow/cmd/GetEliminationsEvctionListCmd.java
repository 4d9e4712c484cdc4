/*
 * Lists a person's business-trip detail rows not flagged withdrawn, optionally narrowed by trip
 * type and an inclusive start-date range, ordered by start date. The rows are returned under the
 * key result. Unlike the leave query, no current-user fallback exists, so an empty targetUserId is
 * bound as given.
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

/**
 * 销差：查询人员未撤销的出差明细
 */
public class GetEliminationsEvctionListCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetEliminationsEvctionListCmd.class);

    public GetEliminationsEvctionListCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> retmap = Maps.newHashMap();
        String targetUserId = Util.null2String(params.get("targetUserId"));
        String businessTripsType = Util.null2String(params.get("businessTripsType"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        List<Object> args = Lists.newArrayList(targetUserId);
        // Details are joined to their main record; with a type filter, details whose main record
        // is missing have a null cclx and are excluded.
        String sql = "select a.id,a.ccr,b.cclx,a.ksrq,a.kssj,a.jsrq,a.jssj,a.ccsc,a.qtcc,a.btcc,a.cxcc,a.cxsm from uf_jcl_kq_ccjl_dt1 a" +
                " left join uf_jcl_kq_ccjl b on a.mainid=b.id where (a.cxcc is null or a.cxcc<>1) and a.ccr=?";
        if (!"".equals(businessTripsType)) {
            sql += " and b.cclx=?";
            args.add(businessTripsType);
        }
        // Both bounds test the detail's start date ksrq and include equal values.
        if (!"".equals(startDate)) {
            sql += " and a.ksrq>=?";
            args.add(startDate);
        }
        if (!"".equals(endDate)) {
            sql += " and a.ksrq<=?";
            args.add(endDate);
        }
        List<Map<String, Object>> detailList = DbTools.getSqlToList(sql + " order by a.ksrq", args.toArray());
        log.debug("detailList : [{}]", detailList);
        retmap.put("result", detailList);
        return retmap;
    }
}
