/*
 * Joins the bean's pieces into one select, adding where when it is missing and order by only when
 * the order is not blank, and returns all rows at once.
 */
package com.api.browser.util;

import com.api.browser.bean.SplitTableBean;
import com.api.browser.bean.SplitTableColBean;
import weaver.conn.RecordSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the e-cology platform class com.api.browser.util.SplitTableUtil (the host is not rebuilt):
 * runs the list's SQL and returns its columns and rows.
 */
public class SplitTableUtil {

    public static Map<String, Object> makeListDataResult(SplitTableBean bean) {
        String where = bean.sqlwhere.trim();
        if (!where.isEmpty() && !where.toLowerCase().startsWith("where")) {
            where = "where " + where;
        }
        String sql = "select " + bean.backfields + " from " + bean.sqlform + " " + where;
        if (!bean.sqlorderby.trim().isEmpty()) {
            sql += " order by " + bean.sqlorderby + " " + bean.sqlsortway;
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql);
        String[] labels = rs.getColumnName();
        List<Map<String, String>> datas = new ArrayList<>();
        while (rs.next()) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String label : labels) {
                row.put(label, rs.getString(label));
            }
            datas.add(row);
        }
        List<Map<String, String>> columns = new ArrayList<>();
        for (SplitTableColBean col : bean.cols) {
            Map<String, String> column = new LinkedHashMap<>();
            column.put("column", col.column);
            column.put("text", col.text);
            column.put("width", col.width);
            column.put("hide", col.hide);
            columns.add(column);
        }
        Map<String, Object> result = new HashMap<>();
        result.put(BrowserConstant.BROWSER_RESULT_COLUMN, columns);
        result.put(BrowserConstant.BROWSER_RESULT_DATA, datas);
        return result;
    }
}
