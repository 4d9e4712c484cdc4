/*
 * Returns one page of rows from a caller-named table, joined to hrmresource on pbdxry to add
 * lastname, with the table id repeated as keyid. The optional filters are a bcrq date range, dxlx
 * equal to pblx, and pbdx matched against the column that pblx selects. current and pageSize
 * become row offsets. The paging SQL depends on RecordSet.getDBType: ROWNUM for oracle, dm, jc and
 * st, row_number with TOP for sqlserver, and LIMIT for anything else. The page is returned under
 * data.
 */
package com.engine.jucailinkq.attendance.component.persongroup.cmd;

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

import weaver.conn.RecordSet;
import weaver.general.Util;

public class GetDatatableCmd extends AbstractCommonCommand<Map<String, Object>> {

	private static final Logger log = LoggerFactory.getLogger(GetDatatableCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public GetDatatableCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String tableName = Util.null2String(params.get("tableName"));
        String startDate  = Util.null2String(params.get("startDate"));
        String endDate  = Util.null2String(params.get("endDate"));
        String pblx = Util.null2String(params.get("pblx"));
        String pbdx  = Util.null2String(params.get("pbdx"));
        // total, current and pageSize must be present and numeric; Integer.valueOf throws
        // NumberFormatException on an empty string.
        Integer total  = Integer.valueOf(Util.null2String(params.get("total")));
        //pageSize:每页显示条数
        //current:当前页数
        int current  = Integer.valueOf(Util.null2String(params.get("current")));
        int pageSize = Integer.valueOf(Util.null2String(params.get("pageSize")));
        String showAll  = Util.null2String(params.get("showAll"));
        RecordSet rs = new RecordSet();
        Map<String, Object> resultMap = Maps.newHashMap();
        // 表名直接拼入SQL，只接受标识符字符
        if (!tableName.matches("[\\w.]+")) {
            return resultMap;
        }
        String sql_top = "select id from "+tableName + " where 1=1 ";
        List<Object> param = Lists.newArrayList();
        String conditions = "";
        if(!"".equals(startDate) && !"".equals(endDate)){
            conditions = conditions + " and bcrq >= ? and bcrq<= ?";
            param.add(startDate);
            param.add(endDate);
        }

        if(!"".equals(pblx)){
            conditions = conditions + " and dxlx = ?";
            param.add(pblx);
        }

        if(!"".equals(pbdx)){
            // pblx 0, 1, 2 and 3 select pbdxry, pbdxryfz, pbdxbm and pbdxfb respectively.
            if("0".equals(pblx)){
                conditions = conditions + " and pbdxry = ?";
            }else if("1".equals(pblx)){
                conditions = conditions + " and pbdxryfz = ?";
            }else if("2".equals(pblx)){
                conditions = conditions + " and pbdxbm = ?";
            }else if("3".equals(pblx)){
                conditions = conditions + " and pbdxfb = ?";
            }
            param.add(pbdx);
        }

        // Example: current 3 and pageSize 10 give startindex 20 and endindex 30, which is the 21st
        // to 30th matching rows.
        int startindex = (current - 1) * pageSize;
        int endindex = current * pageSize;
        String dbType = rs.getDBType();
        if ("oracle".equals(dbType) || "dm".equals(dbType) || "jc".equals(dbType) || "st".equals(dbType)) {

            // The conditions sit in the same WHERE as the ROWNUM bound, so rn counts only matching
            // rows, and the outer query keeps those above startindex; the conditions appear once,
            // so param is used as is.
            sql_top = "select a.id as keyid,b.lastname,a.*,ROWNUM rn from " + tableName+" a "
            +"left join hrmresource b on a.pbdxry=b.id"
            +"  where ROWNUM<=" + endindex;
            sql_top = sql_top + conditions ;
            String queryDatatablesql = "select * from (" + sql_top + ") where rn >" + startindex;
            log.debug("queryDatatablesql : {}", queryDatatablesql);
            log.debug("param : {}", param);
            List<Map<String, Object>> dataTable = DbTools.getSqlToList(queryDatatablesql, param.toArray());
            resultMap.put("data" , dataTable);
        } else if ("sqlserver".equals(dbType)) {
            sql_top = "select row_number() over(order by id asc) rownum ,id from " +tableName +" where 1=1 ";
            sql_top = sql_top +conditions;
            // The inner query numbers the matching rows by id and takes the id of row
            // startindex+1; the outer query then returns pageSize rows from that id upward, in id
            // order.
            sql_top = "select top 1 a.id from ( " + sql_top + " ) a where a.rownum>" + startindex + " order by a.rownum";
            String queryDatatablesql = "select top " + pageSize + " a.id as keyid,b.lastname,a.* from " + tableName+" a "
            +"left join hrmresource b on a.pbdxry=b.id"
            +" where a.id>=(" + sql_top + ") "+conditions+" order by a.id";
            log.debug("queryDatatablesql : {}", queryDatatablesql);
            // 条件在子查询和外层查询中各出现一次，参数需要重复一份
            param.addAll(param);
            log.debug("param : {}", param);
            List<Map<String, Object>> dataTable = DbTools.getSqlToList(queryDatatablesql, param.toArray());
            resultMap.put("data" , dataTable);
        } else {
            // limit startindex,1 picks the id at offset startindex among matching rows, and the
            // outer query takes pageSize rows from that id upward; the conditions appear in both
            // queries, hence the duplicated parameters.
            sql_top = sql_top + conditions+" limit " + startindex + ",1";
            String queryDatatablesql = "select a.id as keyid,b.lastname,a.* from " + tableName+" a "
            +"left join hrmresource b on a.pbdxry=b.id"
            +" where a.id>=(" + sql_top + ") "+conditions+" limit " + pageSize;
            log.debug("queryDatatablesql : {}", queryDatatablesql);
            param.addAll(param);
            log.debug("param : {}", param);
            List<Map<String, Object>> dataTable = DbTools.getSqlToList(queryDatatablesql, param.toArray());
            resultMap.put("data" , dataTable);
        }

        return resultMap;
    }
}
