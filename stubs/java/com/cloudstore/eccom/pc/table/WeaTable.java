/*
 * Collects a list table's settings through setters. makeDataResult runs one select from
 * backfields, sqlform and sqlwhere, adding from and where when they are missing, and returns all
 * rows at once. The page settings and the primary key are only copied into the result.
 */
package com.cloudstore.eccom.pc.table;

import weaver.conn.RecordSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the e-cology platform class com.cloudstore.eccom.pc.table.WeaTable (the host is not rebuilt):
 * a list table; makeDataResult runs its SQL and returns its columns and rows.
 */
public class WeaTable {
    private String pageID = "";
    private String pageUID = "";
    private String pagesize = "";
    private String backfields = "";
    private String sqlform = "";
    private String sqlwhere = "";
    private String sqlprimarykey = "";
    private WeaTableType tableType;
    private final List<WeaTableColumn> columns = new ArrayList<>();

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public void setPageUID(String pageUID) {
        this.pageUID = pageUID;
    }

    public void setPagesize(String pagesize) {
        this.pagesize = pagesize;
    }

    public void setBackfields(String backfields) {
        this.backfields = backfields;
    }

    public void setSqlform(String sqlform) {
        this.sqlform = sqlform;
    }

    public void setSqlwhere(String sqlwhere) {
        this.sqlwhere = sqlwhere;
    }

    public void setSqlprimarykey(String sqlprimarykey) {
        this.sqlprimarykey = sqlprimarykey;
    }

    public void setTableType(WeaTableType tableType) {
        this.tableType = tableType;
    }

    public List<WeaTableColumn> getColumns() {
        return columns;
    }

    public Map<String, Object> makeDataResult() {
        String from = sqlform.trim();
        if (!from.toLowerCase().startsWith("from")) {
            from = "from " + from;
        }
        String where = sqlwhere.trim();
        if (!where.isEmpty() && !where.toLowerCase().startsWith("where")) {
            where = "where " + where;
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select " + backfields + " " + from + " " + where);
        String[] labels = rs.getColumnName();
        List<Map<String, String>> datas = new ArrayList<>();
        while (rs.next()) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String label : labels) {
                row.put(label, rs.getString(label));
            }
            datas.add(row);
        }
        List<Map<String, String>> cols = new ArrayList<>();
        for (WeaTableColumn c : columns) {
            Map<String, String> col = new LinkedHashMap<>();
            col.put("column", c.getColumn());
            col.put("text", c.getText());
            col.put("width", c.getWidth());
            col.put("display", c.getDisplay().name().toLowerCase());
            cols.add(col);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("pageID", pageID);
        result.put("pageUID", pageUID);
        result.put("pagesize", pagesize);
        result.put("primarykey", sqlprimarykey);
        result.put("tableType", tableType == null ? "" : tableType.name());
        result.put("columns", cols);
        result.put("datas", datas);
        return result;
    }
}
