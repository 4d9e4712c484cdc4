/*
 * Counts the rows of a caller-named table using the same filters as the paged data query: a bcrq
 * date range, dxlx equal to pblx, and pbdx against the column that pblx selects. The count comes
 * back under the alias total, in the single-row map from DbTools.getSqlToMap. A table name with
 * any character other than a letter, digit, underscore or dot returns an empty map.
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

import weaver.general.Util;

public class GetDatatableCountCmd extends AbstractCommonCommand<Map<String, Object>> {

	private static final Logger log = LoggerFactory.getLogger(GetDatatableCountCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public GetDatatableCountCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String tableName = Util.null2String(params.get("tableName"));
        String startDate  = Util.null2String(params.get("startDate"));
        String endDate  = Util.null2String(params.get("endDate"));
        String pblx = Util.null2String(params.get("pblx"));
        String pbdx  = Util.null2String(params.get("pbdx"));
        String showAll  = Util.null2String(params.get("showAll"));
        // 表名直接拼入SQL，只接受标识符字符
        if (!tableName.matches("[\\w.]+")) {
            return Maps.newHashMap();
        }
        // where 1=1 lets every optional condition begin with "and", whichever subset is present.
        String sql = "select count(0) total from "+tableName+" where 1=1";
        // This local list shadows the params field, so every input must be read from the map
        // before this line.
        List<Object> params = Lists.newArrayList();
        String conditions = "";
        if(!"".equals(startDate) && !"".equals(endDate)){
            conditions = conditions + " and bcrq >= ? and bcrq<= ?";
            params.add(startDate);
            params.add(endDate);
        }

        if(!"".equals(pblx)){
            conditions = conditions + " and dxlx = ?";
            params.add(pblx);
        }

        // pbdx applies only when it is non-empty, and its column follows pblx 0 to 3 as in the
        // paged query.
        if(!"".equals(pbdx)){
            if("0".equals(pblx)){
                conditions = conditions + " and pbdxry = ?";
            }else if("1".equals(pblx)){
                conditions = conditions + " and pbdxryfz = ?";
            }else if("2".equals(pblx)){
                conditions = conditions + " and pbdxbm = ?";
            }else if("3".equals(pblx)){
                conditions = conditions + " and pbdxfb = ?";
            }
            params.add(pbdx);
        }
        sql = sql+conditions;
        log.debug("GetDatatableCountCmd sql :{}", sql);
        log.debug("params : [{}]", params);
        Map<String, Object> dataMap  = DbTools.getSqlToMap(sql, params.toArray());

        return dataMap;
    }
}
