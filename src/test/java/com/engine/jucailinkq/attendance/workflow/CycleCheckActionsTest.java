/*
 * Tests the workflow actions that refuse a form when a date's attendance cycle is closed or
 * missing, and the actions that check and import make-up punches. WfForm.seed() prepares the
 * shared cycles and people. form, dt and kv build a RequestInfo with main fields and detail rows.
 * run() joins the action's return code with the message it left, so "1|" means accepted and
 * "0|..." means refused with that text. The assertions show May 2024 closed, June open, and no
 * cycle for person 2 or for 2023-12-01.
 */
package com.engine.jucailinkq.attendance.workflow;

import static com.engine.jucailinkq.attendance.workflow.WfForm.dt;
import static com.engine.jucailinkq.attendance.workflow.WfForm.form;
import static com.engine.jucailinkq.attendance.workflow.WfForm.kv;
import static org.junit.Assert.assertEquals;

import com.engine.jucailinkq.TestDb;
import com.engine.jucailinkq.attendance.workflow.action.EliminationsAskForLeaveAction;
import com.engine.jucailinkq.attendance.workflow.action.EliminationsEvctionCheckAction;
import com.engine.jucailinkq.attendance.workflow.action.EvctionCheckAction;
import com.engine.jucailinkq.attendance.workflow.action.MakeUpClockImportAction;
import com.engine.jucailinkq.attendance.workflow.action.MakeUpClockInAction;
import com.engine.jucailinkq.attendance.workflow.action.OvertimePlanCheckAction;
import com.engine.jucailinkq.attendance.workflow.action.OvertimeResultCheckAction;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.RequestInfo;

/** The check actions that refuse a form hitting a closed / missing attendance cycle, and the make-up punch actions. */
public class CycleCheckActionsTest {

    @Before
    public void setUp() {
        WfForm.seed();
    }

    /** returns code + "|" + message */
    private static String run(Action action, RequestInfo info) {
        return action.execute(info) + "|" + info.getRequestManager().getMessagecontent();
    }

    @Test
    public void eliminationsAskForLeaveChecksTheCancelledLeaveDates() {
        // Leave row 1 (June) is not yet cancelled, row 2 (May) has a null cancel flag, and row 3
        // (June) is already cancelled.
        TestDb.exec("insert into uf_jcl_kq_qjjl_dt1 (id, mainid, qjry, ksrq, cxqj) values (1, 1, 1, '2024-06-03', 0), (2, 1, 1, '2024-05-20', null), (3, 1, 1, '2024-06-04', 1)");
        String[] main = kv("xjr", "1");
        // Only ticked rows (cx 1) are checked, so the unticked May row does not cause a refusal.
        assertEquals("1|", run(new EliminationsAskForLeaveAction(), form("1", 1, main, dt("dt1", kv("cx", "1", "cxlyid", "1"), kv("cx", "0", "cxlyid", "2")))));
        assertEquals("0|2024-05-20对应的考勤周期的考勤周期已关账", run(new EliminationsAskForLeaveAction(), form("2", 2, main, dt("dt1", kv("cx", "1", "cxlyid", "2")))));
        // already cancelled / none ticked: nothing to cancel
        assertEquals("0|未撤销任何假期！", run(new EliminationsAskForLeaveAction(), form("3", 3, main, dt("dt1", kv("cx", "1", "cxlyid", "3")))));
        assertEquals("0|未撤销任何假期！", run(new EliminationsAskForLeaveAction(), form("4", 4, main, dt("dt1", kv("cx", "0", "cxlyid", "1")))));
    }

    @Test
    public void eliminationsEvctionChecksTheCancelledTripDates() {
        TestDb.exec("insert into uf_jcl_kq_ccjl_dt1 (id, mainid, ccr, ksrq) values (1, 1, 1, '2024-06-03'), (2, 1, 1, '2023-12-01')");
        String[] main = kv("xjr", "1");
        assertEquals("1|", run(new EliminationsEvctionCheckAction(), form("1", 1, main, dt("dt1", kv("cx", "1", "cxlyid", "1")))));
        // A date with no cycle at all is reported as missing rather than closed.
        assertEquals("0|2023-12-01未找对对应的考勤周期；", run(new EliminationsEvctionCheckAction(), form("2", 2, main, dt("dt1", kv("cx", "1", "cxlyid", "2")))));
    }

    @Test
    public void evctionCheckChecksEachTraveller() {
        String[] main = kv("ccr", "1");
        assertEquals("1|", run(new EvctionCheckAction(), form("1", 1, main, dt("dt1", kv("ccr", "1", "ksrq", "2024-06-03")))));
        // This row has no ccr of its own, yet its May date is still checked and refused.
        assertEquals("0|2024-05-06对应的考勤周期的考勤周期已关账", run(new EvctionCheckAction(), form("2", 2, main, dt("dt1", kv("ksrq", "2024-05-06")))));
        // the second traveller has no attendance cycle
        assertEquals("0|该人员没有考勤周期！", run(new EvctionCheckAction(), form("3", 3, main, dt("dt1", kv("ccr", "1", "ksrq", "2024-06-03"), kv("ccr", "2", "ksrq", "2024-06-03")))));
    }

    @Test
    public void overtimePlanCheckChecksEachPerson() {
        String[] main = kv("jbry", "1");
        assertEquals("1|", run(new OvertimePlanCheckAction(), form("1", 1, main, dt("dt1", kv("jbry", "1", "ksrq", "2024-06-03")))));
        assertEquals("0|该人员没有考勤周期！", run(new OvertimePlanCheckAction(), form("2", 2, main, dt("dt1", kv("jbry", "2", "ksrq", "2024-06-03")))));
    }

    @Test
    public void overtimeResultCheckUsesTheDepartmentClosing() {
        // The date is on the main form here and there are no detail rows.
        assertEquals("1|", run(new OvertimeResultCheckAction(), form("1", 1, kv("jbry", "1", "ksrq", "2024-06-28"))));
        // July is open, but closed for the person's parent department
        assertEquals("0|2024-07-02对应的考勤周期的考勤周期已关账", run(new OvertimeResultCheckAction(), form("2", 2, kv("jbry", "1", "ksrq", "2024-07-02"))));
    }

    @Test
    public void aMonthWithoutCycleIsNotTakenIntoThePreviousCycle() {
        // A September cycle exists but August has none, so 08-12 is reported as missing rather
        // than being placed in a neighbouring cycle.
        TestDb.exec("insert into uf_jcl_kq_kqzq (nd, yf, mc, zt, ksrq, gzrq, gzsj) values (2024, 9, 1, 0, '2024-09-01', '2099-12-31', '18:00')");
        assertEquals("0|2024-08-12未找对对应的考勤周期；", run(new OvertimeResultCheckAction(), form("1", 1, kv("jbry", "1", "ksrq", "2024-08-12"))));
    }

    @Test
    public void makeUpClockInCountsPunchesPerCycle() {
        // Person 1 already has one item-20 make-up punch in June and one in July.
        TestDb.exec("insert into uf_jcl_kq_bdkjl (bdkry, dkrq, dksj, bdklx, jlzt) values (1, '2024-06-03', '09:00', 20, 1), (1, '2024-07-03', '09:00', 20, 1)");
        String[] main = kv("bdkry", "1");
        String[] punch = kv("bdkrq", "2024-06-10", "bdksj", "09:00", "bdklx", "20");
        assertEquals("1|", run(new MakeUpClockInAction(), form("1", 1, main, dt("dt1", punch))));
        // One more June punch is accepted, but two more are refused as over the item's limit.
        assertEquals("0|考勤项目已达到补打卡上限！", run(new MakeUpClockInAction(), form("2", 2, main, dt("dt1", punch, punch))));
        // an item without a make-up limit
        TestDb.exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx) values (21, '外勤补卡', 6)");
        String[] free = kv("bdkrq", "2024-06-10", "bdksj", "09:00", "bdklx", "21");
        assertEquals("1|", run(new MakeUpClockInAction(), form("4", 4, main, dt("dt1", free, free, free))));
        assertEquals("0|2024-05-10对应的考勤周期的考勤周期已关账", run(new MakeUpClockInAction(), form("3", 3, main, dt("dt1", kv("bdkrq", "2024-05-10", "bdklx", "20")))));
    }

    @Test
    public void makeUpClockImportWritesThePunchRecords() {
        assertEquals("1|", run(new MakeUpClockImportAction(), form("1", 1, kv("bdkry", "1"),
                dt("dt1", kv("bdkrq", "2024-06-10", "bdksj", "09:00", "bdksm", "忘带工牌", "bdklx", "20"), kv("bdkr", "2", "bdkrq", "2024-06-11", "bdksj", "18:00", "bdksm", "", "bdklx", "20")))));
        List<Map<String, String>> rows = TestDb.rows("select bdkry, dkrq, dksj, bdklx, jlzt, lcid, formmodeid from uf_jcl_kq_bdkjl order by dkrq");
        assertEquals(2, rows.size());
        // a row without its own person (bdkr) is the main person's; each row is a valid record of the request
        for (int i = 0; i < 2; i++) {
            Map<String, String> r = rows.get(i);
            // Row i is expected to hold person i + 1, date 06-1i, the entered time, item 20, jlzt
            // 1 and lcid 1, which is request id "1".
            assertEquals((i + 1) + "|2024-06-1" + i + "|" + (i == 0 ? "09:00" : "18:00") + "|20|1|1",
                    String.join("|", r.get("bdkry"), r.get("dkrq"), r.get("dksj"), r.get("bdklx"), r.get("jlzt"), r.get("lcid")));
        }
        // formmodeid must be the mode whose form table is uf_jcl_kq_bdkjl.
        assertEquals(TestDb.one("select m.id from modeinfo m join workflow_bill b on m.formid = b.id where b.tablename = 'uf_jcl_kq_bdkjl'"), rows.get(1).get("formmodeid"));
    }
}
