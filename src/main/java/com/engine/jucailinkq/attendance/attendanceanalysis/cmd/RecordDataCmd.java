/*
 * Builds one attendance-result row for a user and an analysis date from the analysis parameters
 * and writes it to uf_jcl_kq_cqjg. It collects the subcompany, shift, date type, status,
 * attendance duration, eight in/out clock slots and up to eight items with their durations summed
 * per item. All of these go into one ordered column map, whose values are then turned into strings
 * or null. The map is inserted when no row matches the user and date, and otherwise used to update
 * that row.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 记录出勤结果 uf_jcl_kq_cqjg，每人每天一条，重新分析时覆盖
 */
public class RecordDataCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(RecordDataCmd.class);

    public RecordDataCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String userId = Util.null2String(params.get("userId"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> classInfo = (List<Map<String, Object>>) params.get("classInfo");
        Map<String, String> formmodeIdMap = (Map<String, String>) params.get("formmodeIdMap");
        // A missing recordDataTime or recordData becomes an empty map or list, so the slot loops
        // below still run and write null into every slot.
        Map<String, Object> recordDataTime = params.get("recordDataTime") == null ? Maps.newHashMap() : (Map<String, Object>) params.get("recordDataTime");
        List<Map<String, Object>> recordData = params.get("recordData") == null ? Lists.newArrayList() : (List<Map<String, Object>>) params.get("recordData");

        Map<String, Object> dataMap = Maps.newLinkedHashMap();
        dataMap.put("szjg", DbTools.getSqlToMap("select subcompanyid1 from hrmresource where id=?", userId).get("subcompanyid1"));
        // The shift comes from the first classInfo entry's bcxx and is null when the list is
        // absent or empty.
        dataMap.put("bc", classInfo == null || classInfo.size() == 0 ? null : classInfo.get(0).get("bcxx"));
        dataMap.put("rqlx", params.get("rqlx"));
        dataMap.put("cqzt", params.get("cqzt"));
        dataMap.put("sfxx", params.get("sfxx"));
        dataMap.put("cqsc", params.get("attendanceDuration"));
        // All sixteen j/c keys are put even when empty, so an update also clears slots left over
        // from an earlier analysis.
        for (int i = 1; i <= 8; i++) {
            dataMap.put("j" + i, recordDataTime.get("j" + i));
            dataMap.put("c" + i, recordDataTime.get("c" + i));
        }
        //同一项目合并时长，最多记录8个项目
        Map<String, Object> itemMap = Maps.newLinkedHashMap();
        // Example: entries A=1.5, B=2, A=0.5 give A=2.0 and B=2, with A kept first because the map
        // keeps first-seen order.
        for (Map<String, Object> data : recordData) {
            String item = Util.null2String(data.get("item"));
            String itemduration = Util.null2String(data.get("itemduration"));
            if ("".equals(item)) {
                continue;
            }
            // A non-numeric duration other than empty or "NULL" makes the BigDecimal constructor
            // throw.
            BigDecimal duration = "".equals(itemduration) || "NULL".equals(itemduration) ? null : new BigDecimal(itemduration);
            if (itemMap.get(item) != null) {
                // A null duration keeps the stored total, and a null stored total leaves the new
                // duration as is.
                duration = duration == null ? (BigDecimal) itemMap.get(item) : duration.add((BigDecimal) itemMap.get(item));
            }
            itemMap.put(item, duration);
        }
        List<String> items = Lists.newArrayList(itemMap.keySet());
        // Only the first eight distinct items are written; any further ones are dropped, and
        // unused xm/sc slots are set to null.
        for (int i = 1; i <= 8; i++) {
            dataMap.put("xm" + i, i <= items.size() ? items.get(i - 1) : null);
            dataMap.put("sc" + i, i <= items.size() ? itemMap.get(items.get(i - 1)) : null);
        }
        log.debug("RecordDataCmd userId:{},analysisDate:{},data:{}", userId, analysisDate, dataMap);

        //空值和"NULL"都记为null
        dataMap.replaceAll((k, v) -> "".equals(Util.null2String(v)) || "NULL".equals(Util.null2String(v)) ? null : Util.null2String(v));
        String id = Util.null2String(DbTools.getSqlToMap("select id from uf_jcl_kq_cqjg where ygid=? and rq=?", userId, analysisDate).get("id"));
        if ("".equals(id)) {
            dataMap.put("ygid", userId);
            dataMap.put("rq", analysisDate);
            // ygid and rq are added only for a new row; on update they are the lookup keys and are
            // left unchanged.
            Utils.InsertFormTable("uf_jcl_kq_cqjg", dataMap, formmodeIdMap);
        } else {
            List<Object> values = Lists.newArrayList(dataMap.values());
            values.add(id);
            // keySet and values come from the same map in the same order, so each "col=?" lines up
            // with its value and the row id binds last.
            DbTools.update("update uf_jcl_kq_cqjg set " + String.join("=?,", dataMap.keySet()) + "=? where id=?", values.toArray());
        }
        return Maps.newHashMap();
    }
}
