/*
 * Drives the leave submit, archiving, batch archiving and revoke actions against a database that
 * WfForm.seed rebuilds before each test, then reads back the balance rows. The balance helpers
 * return a row as a "yxsc/wxsc/ztsc" string. The leave helper builds a full-day form. The submit
 * helper joins the action's return code with the request manager's message, so a single assertion
 * checks both the verdict and its text. Tests insert extra leave records, detail rows or a second
 * balance period as needed. They depend on setUp wiping them again.
 */
package com.engine.jucailinkq.attendance.workflow;

import static com.engine.jucailinkq.attendance.workflow.WfForm.dt;
import static com.engine.jucailinkq.attendance.workflow.WfForm.form;
import static com.engine.jucailinkq.attendance.workflow.WfForm.kv;
import static org.junit.Assert.assertEquals;

import com.engine.jucailinkq.TestDb;
import com.engine.jucailinkq.attendance.workflow.action.RevokeEliminationsAskForLeaveAction;
import com.engine.jucailinkq.attendance.workflow.action.RevokeLeaveAction;
import com.engine.jucailinkq.attendance.workflow.action.askforleave.AskForLeaveWorkFlowArchivingAction;
import com.engine.jucailinkq.attendance.workflow.action.askforleave.AskForLeaveWorkFlowSubmitAction;
import com.engine.jucailinkq.attendance.workflow.action.askforleave.BatchAskForLeaveWorkFlowArchivingAction;

import org.junit.Before;
import org.junit.Test;

import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.RequestInfo;

/** Submit / archive / revoke of leave forms and what they do to the leave balance (uf_jcl_kq_jqye 1: 5 days). */
public class LeaveBalanceActionsTest {

    @Before
    public void setUp() {
        // seed calls TestDb.reset first, so every test starts from balance 1 at 0/5/0 and nothing
        // inserted by an earlier test survives.
        WfForm.seed();
    }

    private static String balance() {
        return balance(1);
    }

    private static String balance(int id) {
        // The database formats the decimals with two places, so the seeded row reads
        // "0.00/5.00/0.00".
        return TestDb.one("select concat(yxsc, '/', wxsc, '/', ztsc) from uf_jcl_kq_jqye where id = ?", id);
    }

    /** a balance of the next period (id 2, from 2025), 1 day of it held */
    private static void addNextPeriodBalance() {
        // The row has ktsc 5, yxsc 0, wxsc 4 and ztsc 1, so balance(2) reads "0.00/4.00/1.00"
        // until something archives it.
        TestDb.exec("insert into uf_jcl_kq_jqye (id, ygid, jqid, lyid, sxrq, jzrq, yqsxrq, ktsc, yxsc, wxsc, ztsc) values (2, 1, 10, 1, '2025-01-01', '2025-12-31', '2025-12-31', 5, 0, 4, 1)");
    }

    /** full-day leave of person 1, type 10, one detail-1 row per date (row ids 201, 202, ...) */
    private static RequestInfo leave(int billid, String... dates) {
        // Each date becomes one detail-1 row whose id counts up from 201, so three dates give rows
        // 201, 202 and 203.
        String[][] rows = new String[dates.length][];
        for (int i = 0; i < dates.length; i++) {
            rows[i] = kv("id", String.valueOf(201 + i), "ksrq", dates[i], "qtj", "1", "btj", "0");
        }
        // The request id is "9" prefixed to the bill id, so bill 42 becomes request "942". qjsc is
        // the number of dates, and the detail-2 table starts empty for the action to fill.
        return form("9" + billid, billid, kv("qjry", "1", "sjqjlx", "10", "qjsc", String.valueOf(dates.length), "scdw", "1", "cxjqj", "0"),
                dt("formtable_main_1_dt1", rows), dt("formtable_main_1_dt2"));
    }

    private static String submit(RequestInfo info) {
        // A successful run gives "1|" because the message is empty, and a refusal gives "0|"
        // followed by the reason.
        return new AskForLeaveWorkFlowSubmitAction().execute(info) + "|" + info.getRequestManager().getMessagecontent();
    }

    @Test
    public void submitHoldsTheBalanceAndRefusesWhatItCannotCover() {
        // a detail-2 row left from an earlier submit of the same form
        TestDb.exec("insert into formtable_main_1_dt2 (mainid, glmxid, jqye, sysc) values (42, 199, 1, 1)");
        // The stale row for glmxid 199 is gone afterwards and one detail-2 row exists per detail-1
        // row id. Two days move from wxsc into ztsc, so 0/5/0 becomes 0/3/2.
        assertEquals("1|", submit(leave(42, "2024-06-03", "2024-06-04")));
        assertEquals("201:1:1.00,202:1:1.00", TestDb.one("select group_concat(concat(glmxid, ':', jqye, ':', sysc) order by glmxid) from formtable_main_1_dt2 where mainid = 42"));
        assertEquals("0.00/3.00/2.00", balance());

        // Four days are asked for while only 3 remain in wxsc, so the whole form is refused.
        assertEquals("0|年假假期余额不足！", submit(leave(43, "2024-06-10", "2024-06-11", "2024-06-12", "2024-06-13")));
        // 2024-05-20 lies in the May cycle, which seed stores with zt 1. The message names the
        // date.
        assertEquals("0|2024-05-20对应的考勤周期的考勤周期已关账", submit(leave(44, "2024-05-20")));
        // With no dates the detail-1 table has no rows at all.
        assertEquals("0|明细表没有数据！", submit(leave(46)));

        // the balance has been used by a leave record once, the quota allows one use
        TestDb.exec("insert into uf_jcl_kq_qjjl (id, qjry, jqlx, cxqj, jlzt) values (1, 1, 10, 0, 1)");
        // The record's detail row points at glmxid 201 and its detail-2 row draws on balance 1.
        // Because the seeded quota row has edbxdcxw 1, one more use of that balance is refused.
        TestDb.exec("insert into uf_jcl_kq_qjjl_dt1 (id, mainid, qjry, jqlx, ksrq, qtj, cxqj, glmxid) values (1, 1, 1, 10, '2024-06-03', 1, 0, 201)");
        TestDb.exec("insert into uf_jcl_kq_qjjl_dt2 (mainid, glmxid, jqye, sysc) values (1, 201, 1, 1)");
        assertEquals("0|本次使用的假期类型下的假期余额可休次数不足！", submit(leave(45, "2024-06-20")));
        // None of the four refused submits changed the row left by the first one.
        assertEquals("0.00/3.00/2.00", balance());
    }

    @Test
    public void archivingMovesTheHeldDaysToUsed() {
        // This reproduces the state after the two-day submit: 3 days in wxsc and 2 in ztsc.
        TestDb.exec("update uf_jcl_kq_jqye set wxsc = 3, ztsc = 2 where id = 1");
        DetailTable dt2 = dt("formtable_main_1_dt2", kv("jqye", "1", "sysc", "1"), kv("jqye", "1", "sysc", "1"));
        RequestInfo info = form("1", 42, kv("qjry", "1", "sjqjlx", "10"), dt("formtable_main_1_dt1", kv("ksrq", "2024-06-03")), dt2);
        // Both detail-2 rows draw 1 day each from balance 1, so the 2 days in ztsc move to yxsc:
        // 2/3/0.
        assertEquals("1", new AskForLeaveWorkFlowArchivingAction().execute(info));
        assertEquals("2.00/3.00/0.00", balance());
        // a leave over the turn of the balance periods
        addNextPeriodBalance();
        // The only detail-2 row names balance 2 with sysc 1, so only that row changes, going from
        // 0/4/1 to 1/4/0.
        info = form("2", 43, kv("qjry", "1", "sjqjlx", "10"), dt("formtable_main_1_dt1", kv("ksrq", "2024-12-31"), kv("ksrq", "2025-01-02")), dt("formtable_main_1_dt2", kv("jqye", "2", "sysc", "1")));
        assertEquals("1", new AskForLeaveWorkFlowArchivingAction().execute(info));
        assertEquals("1.00/4.00/0.00", balance(2));
    }

    @Test
    public void batchArchivingMovesTheHeldDaysToUsed() {
        // Each balance holds 1 day in ztsc, one after this update and one from
        // addNextPeriodBalance. The main table carries no fields.
        TestDb.exec("update uf_jcl_kq_jqye set wxsc = 4, ztsc = 1 where id = 1");
        RequestInfo info = form("1", 42, kv(), dt("formtable_main_2_dt1", kv("ksrq", "2024-12-31"), kv("ksrq", "2025-01-02")),
                dt("formtable_main_2_dt2", kv("jqye", "1", "sysc", "1"), kv("jqye", "2", "sysc", "1")));
        addNextPeriodBalance();
        // Each detail-2 row moves its sysc from ztsc to yxsc on the balance named by its jqye.
        assertEquals("1", new BatchAskForLeaveWorkFlowArchivingAction().execute(info));
        assertEquals("1.00/4.00/0.00", balance());
        assertEquals("1.00/4.00/0.00", balance(2));
    }

    @Test
    public void revokingLeaveMarksTheRowsAndGivesBackWhatWasTaken() {
        // This state matches 1.5 days already taken from balance 1, which is the sum of the two
        // detail-2 sysc values 1 and 0.5 below.
        TestDb.exec("update uf_jcl_kq_jqye set yxsc = 1.5, wxsc = 3.5 where id = 1");
        TestDb.exec("insert into uf_jcl_kq_qjjl (id, qjry, jqlx, cxqj, jlzt) values (1, 1, 10, 0, 1)");
        TestDb.exec("insert into uf_jcl_kq_qjjl_dt1 (id, mainid, qjry, jqlx, ksrq, qjsc, qtj, btj, cxqj, glmxid) values"
                + " (1, 1, 1, 10, '2024-06-03', 1, 1, 0, 0, 201), (2, 1, 1, 10, '2024-06-04', 0.5, 0, 1, 0, 202)");
        TestDb.exec("insert into uf_jcl_kq_qjjl_dt2 (mainid, glmxid, jqye, sysc) values (1, 201, 1, 1), (1, 202, 1, 0.5)");
        // Each row's cxlyid names the leave detail row it revokes, 1 and 2. The request id 77 is
        // later written as cxid.
        RequestInfo info = form("77", 5, kv("qjlx", "10"), dt("dt1", kv("cx", "1", "cxlyid", "1", "cxsm", "提前返岗"), kv("cx", "1", "cxlyid", "2", "cxsm", "")));
        assertEquals("1", new RevokeEliminationsAskForLeaveAction().execute(info));
        // Both rows get cxqj 1 and cxid 77. The empty cxsm on the second row is stored as an empty
        // string.
        assertEquals("1|77|提前返岗,1|77|", TestDb.one("select group_concat(concat(cxqj, '|', cxid, '|', cxsm) order by id) from uf_jcl_kq_qjjl_dt1"));
        // Giving back 1 + 0.5 moves the 1.5 days from yxsc back to wxsc, which restores 0/5/0.
        assertEquals("0.00/5.00/0.00", balance());
    }

    @Test
    public void revokeLeaveCancelsTheTripRows() {
        TestDb.exec("insert into uf_jcl_kq_ccjl_dt1 (id, mainid, ccr, ksrq, cxcc) values (1, 1, 1, '2024-06-03', 0), (2, 1, 1, '2024-06-04', 0)");
        // Only the first form row has cx 1, so only trip row 1 is meant to be cancelled.
        RequestInfo info = form("78", 6, kv("xjr", "1"), dt("dt1", kv("cx", "1", "cxlyid", "1", "cxsm", "取消行程"), kv("cx", "0", "cxlyid", "2", "cxsm", "")));
        assertEquals("1", new RevokeLeaveAction().execute(info));
        // Row 1 gets cxcc 1, cxid 78 and the form's cxsm, and its cxly stays null. Row 2 keeps
        // cxcc 0 with no cxid or cxsm.
        assertEquals("0|1|78|取消行程,0|0|null|null", TestDb.one("select group_concat(concat(ifnull(cxly, 0), '|', cxcc, '|', ifnull(cxid, 'null'), '|', ifnull(cxsm, 'null')) order by id) from uf_jcl_kq_ccjl_dt1"));
    }
}
