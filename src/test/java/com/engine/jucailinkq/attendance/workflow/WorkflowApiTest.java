/*
 * Exercises the REST entry points of the leave, trip, allowance, calendar and submit-check
 * workflows by calling the API classes directly with mock servlet requests. Each test starts from
 * the WfForm.seed data and inserts the extra rows it needs. The request helper turns key/value
 * pairs into request parameters. The data helper parses the JSON reply, fails unless api_status is
 * true, and unwraps the data object. Most assertions then read fields or arrays from that object.
 * Some instead check the rows the call wrote to the database.
 */
package com.engine.jucailinkq.attendance.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.api.jucailinkq.attendance.allowance.AllowanceActionApi;
import com.api.jucailinkq.attendance.enterpriseCalendar.EnterpriseCalendarActionApi;
import com.api.jucailinkq.attendance.workflow.AskForLeaveActionApi;
import com.api.jucailinkq.attendance.workflow.BusinessTripsApplyActionApi;
import com.api.jucailinkq.attendance.workflow.ProcessSubmitCheckActionApi;
import com.engine.jucailinkq.TestDb;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The REST jobs of the leave / trip / allowance / calendar workflows, called through their com.api classes. */
public class WorkflowApiTest {

    @Before
    public void setUp() {
        WfForm.seed();
    }

    private static HttpServletRequest request(String... kv) {
        Map<String, String> params = new HashMap<>();
        // The arguments must come in pairs. An odd count makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return TestDb.request(params);
    }

    private static JSONObject data(String json) {
        JSONObject result = JSONObject.parseObject(json);
        // Passing the raw reply as the assertion message shows the whole response when a call
        // fails.
        assertEquals(json, true, result.getBoolean("api_status"));
        return result.getJSONObject("data");
    }

    @Test
    public void getUesdHolidayItemPrefersThePriorityTypeWithBalance() {
        // Type 12 is created with yxsydjb 10, so it points at type 10, which owns balance 1.
        TestDb.exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, hsdw, qzsyyxjb, jcbyxsyqjb, yxsydjb) values (12, '事假', 3, 1, 1, 1, 10)");
        JSONObject data = data(new AskForLeaveActionApi().getUesdHolidayItem(request("mainTableData", "{\"qjry\":\"1\",\"jqlx\":\"12\"}",
                "detailTableData", "[{\"ksrq\":\"2024-06-04\"},{\"ksrq\":\"2024-06-03\"}]"), new MockHttpServletResponse()));
        // Although the form asks for type 12, the reply names type 10, its name and jcbyxsyqjb 1.
        assertEquals("10|年假|1", data.getString("jqlx") + "|" + data.getString("mc") + "|" + data.getString("jcbyxsyqjb"));
    }

    @Test
    public void getAskForLeaveRecordListListsTheLeaveNotYetCancelled() {
        TestDb.exec("insert into uf_jcl_kq_qjjl (id, qjry, jqlx, cxqj, jlzt) values (1, 1, 10, 0, 1)");
        // Row 2 already has cxqj 1, and row 3 belongs to person 2 with a null cxqj.
        TestDb.exec("insert into uf_jcl_kq_qjjl_dt1 (id, mainid, qjry, jqlx, ksrq, qtj, cxqj) values (1, 1, 1, 10, '2024-06-03', 1, 0), (2, 1, 1, 10, '2024-06-04', 1, 1), (3, 1, 2, 10, '2024-06-03', 1, null)");
        JSONArray rows = data(new AskForLeaveActionApi().getAskForLeaveRecordList(request("targetUserId", "1"), new MockHttpServletResponse())).getJSONArray("result");
        // Only row 1 is both person 1's and still carries cxqj 0.
        assertEquals(1, rows.size());
        assertEquals("1", rows.getJSONObject(0).getString("id"));
    }

    @Test
    public void getRestDayIntervalGivesTheCalendarDaysOfTheRange() {
        TestDb.exec("update uf_jcl_kq_kqxm set zdycrqqjndxxb = 1 where id = 10");
        TestDb.exec("insert into uf_jcl_kq_rlmc (id, rlmc, szjg, mrrl) values (1, '默认日历', 1, 1)");
        // Only 06-08 and 06-10 fall inside the requested 06-08..06-10 range. 06-09 has no calendar
        // row, so it adds nothing.
        TestDb.exec("insert into uf_jcl_kq_rlxx (rlmc, nd, rq, rqlx) values (1, 2024, '2024-06-07', 0), (1, 2024, '2024-06-08', 2), (1, 2024, '2024-06-10', 1), (1, 2024, '2024-06-11', 0)");
        JSONArray days = data(new AskForLeaveActionApi().getRestDayInterval(request("itemId", "10", "userId", "1", "startDate", "2024-06-08", "endDate", "2024-06-10"),
                new MockHttpServletResponse())).getJSONArray("data");
        assertEquals(2, days.size());
        // Each returned day keeps its own rqlx, 2 for 06-08 and 1 for 06-10, and the days come
        // back in date order.
        assertEquals("2024-06-08:2,2024-06-10:1", days.getJSONObject(0).getString("rq") + ":" + days.getJSONObject(0).getString("rqlx")
                + "," + days.getJSONObject(1).getString("rq") + ":" + days.getJSONObject(1).getString("rqlx"));
    }

    @Test
    public void generateLeaveInfoListSplitsTheLeaveOverTheBalance() {
        AskForLeaveActionApi api = new AskForLeaveActionApi();
        // The form asks for type 10 for person 1 over two days, 06-03 and 06-04, with cxjqj 0.
        String main = "{\"qjr\":\"1\",\"jqlx\":\"10\",\"ksrq\":\"2024-06-03\",\"jsrq\":\"2024-06-04\",\"cxjqj\":\"0\"}";
        JSONObject data = data(api.generateLeaveInfoList(request("mainTableData", main, "detailTableData", "[]"), new MockHttpServletResponse()));
        assertEquals(true, data.getBoolean("status"));
        JSONArray rows = data.getJSONArray("data");
        assertEquals(2, rows.size());
        // jqye joins the balance row id and the amount taken from it, so "1_8.0" is 8.0 taken from
        // balance 1 for the second day.
        assertEquals("2024-06-04|10|1_8.0", rows.getJSONObject(1).getString("ksrq") + "|" + rows.getJSONObject(1).getString("qjlx") + "|" + rows.getJSONObject(1).getString("jqye"));

        data = data(api.generateLeaveInfoList(request("mainTableData", main.replace("06-03", "05-31"), "detailTableData", "[]"), new MockHttpServletResponse()));
        // 05-31 falls in the closed May cycle. The error is prefixed with the person's lastname
        // and kept in an errorInfo array.
        assertEquals("[\"张三：2024-05-31对应的考勤周期的考勤周期已关账\"]", data.getString("errorInfo"));

        // a half day equal to the single-use minimum (0.5 day) is allowed
        data = data(api.generateLeaveInfoList(request("mainTableData", main.replace("06-04", "06-03").replace("\"0\"}", "\"2\"}"), "detailTableData", "[]"), new MockHttpServletResponse()));
        // The day yields qjsc 4.0, half of the 8.0 full-day amount, and it is still accepted.
        assertEquals("true|4.0|1_4.0", data.getString("status") + "|" + data.getJSONArray("data").getJSONObject(0).getString("qjsc") + "|" + data.getJSONArray("data").getJSONObject(0).getString("jqye"));
        // a day taken from two balances keeps the whole day's duration
        TestDb.exec("insert into uf_jcl_kq_jqye (id, ygid, jqid, lyid, sxrq, jzrq, yqsxrq, ktsc, yxsc, wxsc, ztsc) values (5, 1, 10, 1, '2023-12-01', '2024-12-31', '2024-12-31', 0.5, 0, 0.5, 0)");
        data = data(api.generateLeaveInfoList(request("mainTableData", main.replace("06-04", "06-03"), "detailTableData", "[]"), new MockHttpServletResponse()));
        // Balance 5 covers only 0.5 of the day, so the remainder comes from balance 1. The two
        // parts of 4.0 each add up to the day's 8.0, and balance 5 is listed first.
        assertEquals("8.0|5_4.0,1_4.0", data.getJSONArray("data").getJSONObject(0).getString("qjsc") + "|" + data.getJSONArray("data").getJSONObject(0).getString("jqye"));
        // The extra balance is removed so the later calls see only balance 1 again.
        TestDb.exec("delete from uf_jcl_kq_jqye where id = 5");
        // a day already in the details as two periods of the same type: only the other day is added
        data = data(api.generateLeaveInfoList(request("mainTableData", main, "detailTableData", "[{\"qjr\":\"1\",\"qjlx\":\"10\",\"ksrq\":\"2024-06-03\",\"qjsc\":\"4\"},"
                + "{\"qjr\":\"1\",\"qjlx\":\"10\",\"ksrq\":\"2024-06-03\",\"qjsc\":\"4\"}]"), new MockHttpServletResponse()));
        // The two existing 4-unit rows for 06-03 already cover that day, so only 06-04 is
        // returned.
        assertEquals("true|1|2024-06-04", data.getString("status") + "|" + data.getJSONArray("data").size() + "|" + data.getJSONArray("data").getJSONObject(0).getString("ksrq"));

        // the balance already used once by a leave record, the quota allows one use
        TestDb.exec("insert into uf_jcl_kq_qjjl (id, qjry, jqlx, cxqj, jlzt) values (1, 1, 10, 0, 1)");
        TestDb.exec("insert into uf_jcl_kq_qjjl_dt1 (id, mainid, qjry, jqlx, ksrq, qtj, cxqj, glmxid) values (1, 1, 1, 10, '2024-06-01', 1, 0, 201)");
        // The recorded use of balance 1 exhausts the quota of one use, so the next request fails
        // with status false.
        TestDb.exec("insert into uf_jcl_kq_qjjl_dt2 (mainid, glmxid, jqye, sysc) values (1, 201, 1, 1)");
        data = data(api.generateLeaveInfoList(request("mainTableData", main, "detailTableData", "[]"), new MockHttpServletResponse()));
        assertEquals(false, data.getBoolean("status"));
    }

    @Test
    public void processSubmitCheckFlagsADateInAClosedCycle() {
        ProcessSubmitCheckActionApi api = new ProcessSubmitCheckActionApi();
        // A result of "1" flags a date in the closed May cycle, and "0" means the open June cycle.
        assertEquals("1", data(api.processSubmitCheck(request("userId", "1", "submitDate", "2024-05-10"), new MockHttpServletResponse())).getString("result"));
        assertEquals("0", data(api.processSubmitCheck(request("userId", "1", "submitDate", "2024-06-10"), new MockHttpServletResponse())).getString("result"));
        // each date is checked against its own cycle, whatever the order
        assertEquals("1", data(api.processSubmitCheck(request("userId", "1", "submitDate", "2024-06-10,2024-05-10"), new MockHttpServletResponse())).getString("result"));
    }

    @Test
    public void tripListsGiveTheTripsNotYetCancelled() {
        TestDb.exec("insert into uf_jcl_kq_ccjl (id, cclx, jlzt) values (1, 30, 1), (2, 31, 1)");
        // Row 2 has cxcc 1 and row 4 belongs to person 2. Row 3 has a null cxcc and sits under
        // record 2, which is of type 31.
        TestDb.exec("insert into uf_jcl_kq_ccjl_dt1 (id, mainid, ccr, ksrq, cxcc) values (1, 1, 1, '2024-06-03', 0), (2, 1, 1, '2024-06-04', 1), (3, 2, 1, '2024-06-05', null), (4, 1, 2, '2024-06-03', 0)");
        JSONArray all = data(new ProcessSubmitCheckActionApi().getEliminationsEvctionList(request("targetUserId", "1"), new MockHttpServletResponse())).getJSONArray("result");
        // Rows 1 and 3 come back in id order, so a null cxcc still counts as not cancelled.
        assertEquals("1,3", all.getJSONObject(0).getString("id") + "," + all.getJSONObject(1).getString("id"));
        JSONArray ofType = data(new BusinessTripsApplyActionApi().getBusinessTripsApplyList(request("targetUserId", "1", "businessTripsType", "31",
                "startDate", "2024-06-01", "endDate", "2024-06-30"), new MockHttpServletResponse())).getJSONArray("result");
        assertEquals(1, ofType.size());
        // The type filter keeps only the row under record 2, whose cclx is 31.
        assertEquals("3", ofType.getJSONObject(0).getString("id"));
    }

    @Test
    public void addAllowanceRecordsWritesTheShiftAllowance() {
        TestDb.exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, sydbc, hsdw, hsl, ljbcngzsj, jbscjrhsl, xysjd, sfxysh, jtqsfzs, zdhsfzs, cchsfzs)"
                + " values (40, '夜班津贴', 7, 1, '5', 2, 1, 1, 0, 0, 0, 60, 600, 60)");
        TestDb.exec("insert into uf_jcl_kq_bcxx (id, mc, kssj) values (5, '夜班', '20:00')");
        TestDb.exec("insert into uf_jcl_kq_bcxx_dt1 (mainid, bdlx, kssj, jssj, gsrq) values (5, 0, '20:00', '04:00', 1)");
        TestDb.exec("insert into uf_jcl_kq_cqjg (ygid, rq, bc, cqsc, szjg) values (1, '2024-06-03', 5, 8, 1), (2, '2024-06-03', 5, 8, 1)");
        // The preset allowance row with sc 1 is overwritten: after the call a single row remains,
        // with sc 8.00 taken from cqsc.
        TestDb.exec("insert into uf_jcl_kq_cqjt (yg, rq, bc, jtlx, sc, zt) values (1, '2024-06-03', 5, 40, 1, 1)");
        // Only person 1 is requested, so person 2's attendance row on the same shift produces
        // nothing.
        String json = new AllowanceActionApi().addAllowanceRecords(request("empIds", "1", "startDate", "2024-06-01", "endDate", "2024-06-30"), new MockHttpServletResponse());
        assertEquals("{\"result\":true}", json);
        // group_concat without a separator would show every row, so a single value proves there is
        // exactly one allowance row.
        assertEquals("1|2024-06-03|5|40|8.00|1", TestDb.one("select group_concat(concat(yg, '|', rq, '|', bc, '|', jtlx, '|', sc, '|', zt)) from uf_jcl_kq_cqjt"));
    }

    @Test
    public void oneTimePunchAllowanceCountsEachPunchPairOnceAndOvertimeOnlyWhenSet() {
        // on duty at 17:00, only the time before it counts, shift work time included, overtime left out
        TestDb.exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, sydbc, hsdw, hsl, ljbcngzsj, jbscjrhsl, xysjd, sjd, jljxysjdzqdsc, sfxysh, jtqsfzs, zdhsfzs, cchsfzs)"
                + " values (41, '白班津贴', 7, 1, '6', 2, 1, 1, 0, 1, '17:00', 1, 0, 60, 900, 60)");
        TestDb.exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, hsdw) values (50, '加班', 4, 2)");
        TestDb.exec("insert into uf_jcl_kq_bcxx (id, mc, kssj) values (6, '白班', '09:00')");
        TestDb.exec("insert into uf_jcl_kq_bcxx_dt1 (mainid, bdlx, kssj, jssj, gsrq) values (6, 0, '09:00', '18:00', 1)");
        // The first punch at 08:50 is before the 09:00 shift start, and the last punch at 18:10 is
        // after the 17:00 sjd cut-off.
        TestDb.exec("insert into uf_jcl_kq_cqjg (ygid, rq, bc, cqsc, szjg, j1, c1, j2, c2) values (1, '2024-06-03', 6, 8, 1, '2024-06-03 08:50', '2024-06-03 12:00', '2024-06-03 13:00', '2024-06-03 18:10')");
        // Overtime from 06:00 to 08:00 exists, but it does not enter the 7.00 below.
        TestDb.exec("insert into uf_jcl_kq_jbjg (jbry, jblx, jbgzrq, sjksrq, sjjsrq, sjkssj, sjjssj, sjjbsc, zt) values (1, 50, '2024-06-03', '2024-06-03', '2024-06-03', '06:00', '08:00', 2, 1)");
        assertEquals("{\"result\":true}", new AllowanceActionApi().addAllowanceRecords(request("empIds", "1", "startDate", "2024-06-01", "endDate", "2024-06-30"), new MockHttpServletResponse()));
        // 09:00-12:00 and 13:00-17:00
        assertEquals("41|7.00", TestDb.one("select concat(jtlx, '|', sc) from uf_jcl_kq_cqjt"));
    }

    @Test
    public void initCalendarWritesTheYearWithWeekendsAndFestivals() {
        TestDb.exec("insert into uf_jcl_kq_rlmc (id, rlmc, szjg, dxzsz, dzxxr) values (2, '2024日历', 1, 0, '5,6')");
        JSONObject data = data(new EnterpriseCalendarActionApi().initCalendar(request("calendarId", "2", "year", "2024"), new MockHttpServletResponse()));
        assertEquals("true", data.getString("status"));
        // 2024 is a leap year, so the calendar gets 366 rows.
        assertEquals("366", TestDb.one("select count(*) from uf_jcl_kq_rlxx where rlmc = 2 and nd = 2024"));
        // 元旦, 春节 (a Saturday), 清明, 端午, 中秋 are holidays; other weekends rest days
        assertEquals("2024-01-01:1,2024-01-02:0,2024-01-06:2,2024-02-10:1,2024-04-04:1,2024-06-10:1,2024-09-17:1",
                TestDb.one("select group_concat(concat(rq, ':', rqlx) order by rq) from uf_jcl_kq_rlxx where rq in"
                        + " ('2024-01-01', '2024-01-02', '2024-01-06', '2024-02-10', '2024-04-04', '2024-06-10', '2024-09-17')"));
        assertTrue(TestDb.one("select mc from uf_jcl_kq_rlxx where rq = '2024-04-04'").contains("清明"));
    }
}
