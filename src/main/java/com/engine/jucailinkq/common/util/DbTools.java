/*
 * Static helpers that run SQL through weaver's RecordSet and copy each result into plain Java
 * lists and maps. All methods except the RecordSet overload of update reuse one RecordSet per
 * thread, so each call replaces that thread's previous result set. Rows are copied out before a
 * method returns, so callers never hold the shared cursor. The generic readers use lowercased
 * column names as keys, and every value is read with getString.
 */
package com.engine.jucailinkq.common.util;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;

public class DbTools {
    /**
     * withInitial creates the RecordSet on a thread's first call. Nothing in this class removes
     * it, so a pooled thread keeps the same instance across later calls.
     */
    private static ThreadLocal<RecordSet> threadRecordSet = ThreadLocal.withInitial(() -> new RecordSet());

    /**
     * 返回一个List<Map>类型的值
     *
     * @param sql
     * @param value
     * @return
     */
    public static List<Map<String, Object>> getSqlToList(String sql, Object... value) {
        RecordSet rs = threadRecordSet.get();
        List<Map<String, Object>> result = new ArrayList<>();
        // Null or an empty varargs array runs the SQL without parameters. Otherwise the values go
        // to executeQuery as bind parameters, in order.
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql);
        }
        while (rs.next()) {
            Map<String, Object> dataMap = new HashMap<>();
            String[] columns = rs.getColumnName();
            for (String column : columns) {
                // Keys are lowercased so callers can read a column the same way whatever case the
                // database reports. Two columns that differ only in case overwrite each other, and
                // the last one wins.
                dataMap.put(column.toLowerCase(), rs.getString(column));
                //特殊处理，在判断的时候，存在key的地方，为了统一，使用key字段
                if (column.toLowerCase().equals("keyid")) {
                    // A column named KEYID (in any case) is stored under both keyid and key.
                    dataMap.put("key", rs.getString(column));
                }
            }
            result.add(dataMap);
        }
        return result;
    }


    /**
     * 返回一个List<Map>类型的值 key转小写 适用于key是带大写下划线的
     *
     * @param sql
     * @param value
     * @return
     */
    public static List<Map<String, Object>> getSqlToListKeySmallLetter(String sql, Object... value) {
        // Same reading as getSqlToList, but without the extra key alias for keyid.
        RecordSet rs = threadRecordSet.get();
        List<Map<String, Object>> result = new ArrayList<>();
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql);
        }
        while (rs.next()) {
            Map<String, Object> dataMap = new HashMap<>();
            String[] columns = rs.getColumnName();
            for (String column : columns) {
                dataMap.put(column.toLowerCase(), rs.getString(column));
            }
            result.add(dataMap);
        }
        return result;
    }

    /**
     * 返回一个map类型的值，如果数据不存在就返回空map
     *
     * @param sql
     * @return
     */
    public static Map<String, Object> getSqlToMap(String sql, Object... value) {
        RecordSet rs = threadRecordSet.get();
        Map<String, Object> result = Maps.newHashMap();
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql);
        }
        // Only the first row is copied and later rows are ignored. A query that returns no rows
        // gives an empty map.
        if (rs.next()) {
            String[] columns = rs.getColumnName();
            for (String column : columns) {
                result.put(column.toLowerCase(), rs.getString(column));
            }
        }
        return result;
    }

    /**
     * 返回一个map类型的值，如果数据不存在就返回空map
     *
     * @param sql
     * @return key->value
     */
    public static Map<String, Object> getSqlToMapList(String sql, Object... value) {
        RecordSet rs = threadRecordSet.get();
        Map<String, Object> result = Maps.newHashMap();
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql);
        }
        while (rs.next()) {
            // The query must return columns named id and name. If an id repeats, the name from the
            // last such row wins.
            result.put(rs.getString("id"), rs.getString("name"));
        }
        return result;
    }

    /**
     * 执行更新语句
     *
     * @param sql
     * @param value
     * @return
     */
    public static boolean update(String sql, Object... value) {
        RecordSet rs = threadRecordSet.get();
        if (value != null && value.length > 0 && !"".equals(value)) {
            return rs.executeUpdate(sql, value);
        }
        return rs.executeUpdate(sql);
    }

    /**
     * Runs on the caller's RecordSet rather than the per-thread one. It uses the same rule for
     * null or empty parameters.
     */
    public static boolean update(RecordSet rs, String sql, Object... value) {
        if (value != null && value.length > 0 && !"".equals(value)) {
            return rs.executeUpdate(sql, value);
        }
        return rs.executeUpdate(sql);
    }


    /**
     * 根据sql里面的条件查出满足条件的sql语句
     *
     * @param sql
     * @param value
     * @return
     */
    public static String getSql(String sql, Object... value) {
        RecordSet rs = threadRecordSet.get();
        // Unlike the other readers, this always passes value, even when it is empty. It returns
        // the sentence column of the first row, or an empty string when no row matches.
        rs.executeQuery(sql, value);
        String sentenceSql = "";
        if (rs.next()) {
            sentenceSql = rs.getString("sentence");
        }
        return sentenceSql;
    }

    /**
     * 批量更新数据库
     *
     * @param sql
     * @param dataList
     * @return true：更新成功  false：更新失败
     */
    public static boolean updateBatch(String sql, List<List> dataList) {
        RecordSet rs = threadRecordSet.get();
        // dataList is passed to executeBatchSql unchanged, and its boolean result is returned as
        // is.
        return rs.executeBatchSql(sql, dataList);
    }

    /**
     * 返回一个map类型的值，如果数据不存在就返回空map
     *
     * @param sql
     * @return key->value
     */
    public static Map<String, String> getSimpleNameMap(String sql, Object... value) {
        RecordSet rs = threadRecordSet.get();
        Map<String, String> result = Maps.newHashMap();
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql);
        }
        while (rs.next()) {
            // The value joins name, simplename and ys with '&'. For example, name A, simplename B
            // and ys 1 give A&B&1. The query must return all four columns.
            result.put(rs.getString("id"), rs.getString("name") + "&" + rs.getString("simplename") + "&" + rs.getString("ys"));
        }
        return result;

    }


}
