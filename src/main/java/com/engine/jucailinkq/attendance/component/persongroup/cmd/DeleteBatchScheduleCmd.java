/*
 * Deletes rows from uf_pbjg with one parameterised DELETE built from the request map. Type "0"
 * applies no date range, type "1" limits bcrq to the startDate and endDate range, and a non-empty
 * pbtj narrows the match further. The target lists ids, pbdxry, pbdxryfz, pbdxbm and pbdxfb are
 * joined with OR. The statement runs only when type is "0" or "1" and at least one of those lists
 * is non-empty. toPlaceholders appends values to the shared args list as it emits markers, so args
 * must grow in the same order as the SQL text.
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

public class DeleteBatchScheduleCmd  extends AbstractCommonCommand<Map<String, Object>> {

	private static final Logger log = LoggerFactory.getLogger(DeleteBatchScheduleCmd.class);
	
    public DeleteBatchScheduleCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        log.info("param : [{}]", params);
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        String pbtj = Util.null2String(params.get("pbtj"));
        String pbdxry = Util.null2String(params.get("pbdxry"));
        String pbdxryfz = Util.null2String(params.get("pbdxryfz"));
        String pbdxbm = Util.null2String(params.get("pbdxbm"));
        String pbdxfb = Util.null2String(params.get("pbdxfb"));
        String ids = Util.null2String(params.get("ids"));
        String type = Util.null2String(params.get("type"));
        String sql = "delete from uf_pbjg ";
        List<Object> args = Lists.newArrayList();
        // For a type other than "0" or "1" no WHERE is opened here; such requests still reach the
        // end but skip execution, and the map comes back without a result.
        if(!type.equals("0")) {
            if(type.equals("1")){
                sql = sql + " where bcrq >= ? and bcrq <= ?";
                args.add(startDate);
                args.add(endDate);
            }
        }

        if(!pbtj.equals("")){
            // The keyword depends on type because type "1" has already opened the WHERE with the
            // date range.
            sql = sql + (type.equals("0") ? " where pbtj=?" : " and pbtj=?");
            args.add(pbtj);
        }

        // A row matching any one list is deleted; if every list is empty the condition stays empty
        // and nothing is deleted.
        String condition = "";
        if(!"".equals(ids)){
            if("".equals(condition)){
                condition = condition + " id in ("+toPlaceholders(ids, args)+")";
            }else{
                condition = condition + " or id in ("+toPlaceholders(ids, args)+")";
            }
        }
        if(!"".equals(pbdxry)){
            if("".equals(condition)){
                condition = condition + " pbdxry in ("+toPlaceholders(pbdxry, args)+")";
            }else{
                condition = condition + " or pbdxry in ("+toPlaceholders(pbdxry, args)+")";
            }
        }
        if(!"".equals(pbdxryfz)){
            if("".equals(condition)){
                condition = condition + " pbdxryfz in ("+toPlaceholders(pbdxryfz, args)+")";
            }else{
                condition = condition + " or pbdxryfz in ("+toPlaceholders(pbdxryfz, args)+")";
            }
        }
        if(!"".equals(pbdxbm)){
            if("".equals(condition)){
                condition = condition + " pbdxbm in ("+toPlaceholders(pbdxbm, args)+")";
            }else{
                condition = condition + " or pbdxbm in ("+toPlaceholders(pbdxbm, args)+")";
            }
        }
        if(!"".equals(pbdxfb)){
            if("".equals(condition)){
                condition = condition + " pbdxfb in ("+toPlaceholders(pbdxfb, args)+")";
            }else{
                condition = condition + " or pbdxfb in ("+toPlaceholders(pbdxfb, args)+")";
            }
        }
        if(!"".equals(condition)){
            log.info("DeleteBatchScheduleCmd sql :[{}]", sql);
            if(type.equals("0")){
                // Example: type "1", pbtj "A", ids "5,6" and pbdxbm "3" give "where bcrq >= ? and
                // bcrq <= ? and pbtj=? and ( id in (?,?) or pbdxbm in (?))" with args startDate,
                // endDate, A, 5, 6, 3.
                sql = sql + (pbtj.equals("") ? " where "+ condition : " and ("+condition+")");
                resultMap.put("result" , DbTools.update(sql, args.toArray()));
            }else if(type.equals("1")){
                sql = sql +" and ("+condition+")";
                resultMap.put("result" , DbTools.update(sql, args.toArray()));
            }
        }

        return resultMap;
    }

    // 将逗号分隔的值转为 "?,?,..." 占位符，并把各值加入绑定参数
    private static String toPlaceholders(String values, List<Object> args) {
        StringBuilder placeholders = new StringBuilder();
        // String.split drops trailing empty pieces, so "1,2," yields two markers, while "1,,2"
        // yields three with an empty value in the middle; trimming makes "1, 2" bind "1" and "2".
        for (String value : values.split(",")) {
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            args.add(value.trim());
        }
        return placeholders.toString();
    }
}
