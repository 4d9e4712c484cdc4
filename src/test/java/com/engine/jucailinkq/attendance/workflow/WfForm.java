package com.engine.jucailinkq.attendance.workflow;

import com.engine.jucailinkq.TestDb;
import com.engine.jucailinkq.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.DetailTableInfo;
import weaver.soa.workflow.request.MainTableInfo;
import weaver.soa.workflow.request.Property;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.Row;

/** RequestInfo built as the host fills it, and the rows the workflow tests share. */
final class WfForm {

    /** main: field/value pairs. */
    static RequestInfo form(String requestid, int billid, String[] main, DetailTable... details) {
        RequestInfo info = new RequestInfo();
        info.setRequestid(requestid);
        // The bill id lives on the request manager, next to the message the actions write.
        info.getRequestManager().setBillid(billid);
        // Pairs are read two at a time, and an odd trailing element is dropped by the integer
        // division.
        Property[] props = new Property[main.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new Property(main[2 * i], main[2 * i + 1]);
        }
        info.setMainTableInfo(new MainTableInfo(props));
        // Detail tables keep the order given; with none, the request gets a zero-length array.
        info.setDetailTableInfo(new DetailTableInfo(details));
        return info;
    }

    /** each row: field/value pairs; the pair "id" becomes the row id. */
    static DetailTable dt(String table, String[]... rows) {
        Row[] result = new Row[rows.length];
        for (int r = 0; r < rows.length; r++) {
            // Rows without an "id" pair get the empty string as row id.
            String id = "";
            List<Cell> cells = new ArrayList<>();
            for (int i = 0; i < rows[r].length; i += 2) {
                // The "id" pair is not turned into a cell, so the action sees it only as the row
                // id.
                if ("id".equals(rows[r][i])) {
                    id = rows[r][i + 1];
                } else {
                    cells.add(new Cell(rows[r][i], rows[r][i + 1]));
                }
            }
            result[r] = new Row(id, cells.toArray(new Cell[0]));
        }
        return new DetailTable(table, result);
    }

    /**
     * Lets pairs be written inline; kv() gives the empty array, so there are no main-table fields.
     */
    static String[] kv(String... kv) {
        return kv;
    }

    /**
     * Person 1 (dept 2 under dept 1) has the attendance cycle 1: May 2024 closed, June open, July open but closed for dept 1 and below.
     * Person 2 has no cycle. Leave type 10 (days, quota-checked, single use min 0.5 day, 1 use per balance) with balance 1 (5 days in 2024);
     * leave type 11 without quota; make-up punch item 20 (2 per cycle).
     */
    static void seed() {
        // Each seed starts from an empty database.
        TestDb.reset();
        TestDb.exec("insert into hrmsubcompany (id, subcompanyname) values (1, '总部')");
        TestDb.exec("insert into hrmdepartment (id, departmentname, subcompanyid1, supdepid) values (1, '研发部', 1, 0), (2, '测试组', 1, 1)");
        TestDb.exec("insert into hrmresource (id, lastname, departmentid, subcompanyid1) values (1, '张三', 2, 1), (2, '李四', 2, 1)");
        TestDb.exec("insert into uf_jcl_kq_kqzqmc (id, mc) values (1, '月度周期')");
        // The mode id is looked up, not fixed, so this row follows whatever id the form mode of
        // uf_jcl_kq_kqzqmc has.
        TestDb.exec("insert into uf_jcl_syzz (modeid, dataid, dxlx, dx) values (?, 1, 0, '1')", Utils.getFormmodeIdMap().get("uf_jcl_kq_kqzqmc"));
        // May (zt 1) is the closed cycle; June and July stay open, with gzrq far ahead.
        TestDb.exec("insert into uf_jcl_kq_kqzq (id, nd, yf, mc, zt, ksrq, gzrq, gzsj) values (1, 2024, 5, 1, 1, '2024-05-01', '2024-06-05', '18:00'),"
                + " (2, 2024, 6, 1, 0, '2024-06-01', '2099-12-31', '18:00'), (3, 2024, 7, 1, 0, '2024-07-01', '2099-12-31', '18:00')");
        // This dt1 row closes July for department 1 and its sub-department 2.
        TestDb.exec("insert into uf_jcl_kq_kqzq_dt1 (mainid, zt, tsbm) values (3, 1, 1)");
        TestDb.exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, hsdw, hsl, xzsydcs) values (10, '年假', 3, 1, 1, 0), (11, '调休', 3, 1, 1, 0), (20, '补卡', 6, 4, 1, 2)");
        TestDb.exec("insert into uf_jcl_kq_jqed (mc, jb, eddw, dczskxsc, edbxdcxw) values ('年假额度', 10, 1, 0.5, 1)");
        TestDb.exec("insert into uf_jcl_kq_jqye (id, ygid, jqid, lyid, sxrq, jzrq, yqsxrq, ktsc, yxsc, wxsc, ztsc) values (1, 1, 10, 1, '2024-01-01', '2024-12-31', '2024-12-31', 5, 0, 5, 0)");
    }

    private WfForm() {
    }
}
