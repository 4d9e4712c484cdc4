/*
 * Builds a map from employee id to leave type (jb) to the quota rows that apply to that employee.
 * Each quota main row is merged with each of its detail rows into flat maps, and the employees it
 * covers are resolved through CommonUtil.getEmpIds with modeId. Each of those employees then
 * receives copies of the merged rows under the main row's jb.
 */
package com.engine.jucailinkq.common.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 获取用户及用户组织关系数据：按适用组织展开假期额度，返回 人员id -> 假别(jb) -> 额度(主表+明细)
 */
public class GetPersonDateBySuitOrganzation extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetPersonDateBySuitOrganzation.class);

    public GetPersonDateBySuitOrganzation(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String modeId = Util.null2String(params.get("modeId"));
        List<Map<String, Object>> mainList = DbTools.getSqlToList("select * from uf_jcl_kq_jqed order by id");
        // All detail rows are loaded in one query and grouped by mainid, so each main row's
        // details are found without a further query.
        Map<String, List<Map<String, Object>>> detailGroup = DbTools.getSqlToList("select * from uf_jcl_kq_jqed_dt1 order by id").stream()
                .collect(Collectors.groupingBy(e -> Util.null2String(e.get("mainid"))));
        Map<String, Object> result = Maps.newLinkedHashMap();
        for (Map<String, Object> main : mainList) {
            String id = Util.null2String(main.get("id"));
            List<Map<String, Object>> rows = Lists.newArrayList();
            // A main row with no details still yields one row, built from the main row's fields
            // alone.
            for (Map<String, Object> detail : detailGroup.getOrDefault(id, Lists.newArrayList(Maps.newHashMap()))) {
                Map<String, Object> row = Maps.newHashMap(main);
                // The detail's id is renamed detailid so it cannot replace the main id; any other
                // field present in both tables takes the detail's value.
                detail.forEach((k, v) -> row.put("id".equals(k) ? "detailid" : k, v));
                row.put("mainid", id);
                row.put("dataid", id);
                rows.add(row);
            }
            // Duplicate employee ids are removed, so each employee is written once per main row.
            List<String> empIds = CommonUtil.getEmpIds(id, modeId).stream().distinct().collect(Collectors.toList());
            log.debug("jqed : [{}], empIds : [{}]", id, empIds);
            for (String empId : empIds) {
                // 同一人员同一假别有多条额度时取后维护的
                Map<String, Object> vocationMap = (Map<String, Object>) result.computeIfAbsent(empId, k -> Maps.newHashMap());
                // Main rows are processed in ascending id order, so for the same employee and
                // leave type the highest id wins; each employee gets shallow copies of the row
                // maps, not shared instances.
                vocationMap.put(Util.null2String(main.get("jb")), rows.stream().map(Maps::newHashMap).collect(Collectors.toList()));
            }
        }
        return result;
    }
}
