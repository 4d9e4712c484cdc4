/*
 * Generic query, update and insert over form-mode tables, driven by a single params map that names
 * the table under "tableName" and carries columns as the other entries. Every method first calls
 * getTableName, which removes that key from the caller's map and validates the table and column
 * names. After that, the remaining entries are exactly the columns to use. Column names are
 * concatenated into SQL text, while values are always bound as parameters.
 */
package com.engine.jucailinkq.common.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.common.service.CommonService;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.general.Util;

/**
 * 通用增改查，参数 tableName 为建模表名，其余参数为字段（修改时 id 为条件）
 */
public class CommonServiceImpl extends Service implements CommonService {

    /**
     * 表名须为已注册的建模表，字段名直接拼入sql，只接受普通的名称
     */
    private String getTableName(Map<String, Object> params) {
        // Removing the key changes the caller's map, so the later loops see only column entries.
        String tableName = Util.null2String(params.remove("tableName"));
        for (String name : params.keySet()) {
            // Column names may hold only letters, digits and underscore, because they are spliced
            // into SQL text.
            if (!name.matches("\\w+")) {
                throw new IllegalArgumentException("字段名错误：" + name);
            }
        }
        // getFormmodeIdMap keys are lowercased, so a table name given in another case fails this
        // check.
        if (!tableName.startsWith("uf_") || !Utils.getFormmodeIdMap().containsKey(tableName)) {
            throw new IllegalArgumentException("表名错误：" + tableName);
        }
        return tableName;
    }

    @Override
    public Map<String, Object> queryCommon(Map<String, Object> params) {
        String sql = "select * from " + getTableName(params) + " where 1=1";
        // Example: {tableName: uf_a, ygid: 5} gives "select * from uf_a where 1=1 and ygid=?".
        // With no columns left, every row of the table is returned.
        for (String name : params.keySet()) {
            sql = sql + " and " + name + "=?";
        }
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, params.values().toArray());
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("data", dataList);
        return resultMap;
    }

    @Override
    public Map<String, Object> updateCommon(Map<String, Object> params) {
        String tableName = getTableName(params);
        // id is removed so it acts as the WHERE condition rather than a column to set.
        String id = Util.null2String(params.remove("id"));
        // An update needs both an id and at least one column to change.
        if ("".equals(id) || params.isEmpty()) {
            throw new IllegalArgumentException("参数为空");
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        List<Object> dataList = Lists.newArrayList();
        // The empty list is handed to makeUpdateSql and then used as the bound values of the
        // statement it returns.
        String updateSql = CommonUtil.makeUpdateSql(tableName, params, ImmutableMap.of("id", id), dataList);
        resultMap.put("result", DbTools.update(updateSql, dataList.toArray()));
        return resultMap;
    }

    @Override
    public Map<String, Object> insertCommon(Map<String, Object> params) {
        String tableName = getTableName(params);
        if (params.isEmpty()) {
            throw new IllegalArgumentException("参数为空");
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        // The module id map is read from the database again here, so the row gets the module id
        // that matches tableName.
        resultMap.put("result", Utils.InsertFormTable(tableName, params, Utils.getFormmodeIdMap()));
        return resultMap;
    }
}
