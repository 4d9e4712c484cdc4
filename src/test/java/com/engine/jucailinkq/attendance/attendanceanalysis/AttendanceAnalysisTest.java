package com.engine.jucailinkq.attendance.attendanceanalysis;

import static com.engine.jucailinkq.TestDb.exec;
import static com.engine.jucailinkq.TestDb.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.engine.jucailinkq.TestDb;
import com.engine.jucailinkq.attendance.attendanceanalysis.job.AttendanceAnalysisJob;
import com.api.jucailinkq.attendance.attendanceAnalysis.AttendanceanalysisActionApi;
import com.api.jucailinkq.attendance.attendancePlan.AttendancePlanActionApi;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Daily attendance analysis: the REST endpoint and the cron job, and the rules they rest on. */
public class AttendanceAnalysisTest {

    /** person 11, shift 1 = work 09-12 (on-duty punch), rest 12-13, work 13-18 (off-duty punch), 8 hours */
    @Before
    public void seed() {
        // Every test starts from a rebuilt database, so the fixed ids used below (person 11, shift
        // 1, items 7 and 10-15, leave record 1) are always free and no test sees another's rows.
        TestDb.reset();
        exec("insert into hrmsubcompany (id, subcompanyname) values (1, 'HQ')");
        exec("insert into hrmdepartment (id, departmentname, subcompanyid1, supdepid) values (1, 'RD', 1, 0)");
        exec("insert into hrmresource (id, lastname, departmentid, subcompanyid1, status) values (11, 'zhang', 1, 1, 1)");
        exec("insert into uf_jcl_kq_bcxx (id, mc, sfxx, kssj, edsc, xxbdkzdjb, sfdx) values (1, 'day', 0, '09:00', 8, 0, 0)");
        exec("insert into uf_jcl_kq_bcxx_dt1 (mainid, bdlx, kssj, jssj, ksdk, jsdk, tqdkfzs, thdkfzs, gsrq) values"
                + " (1, 0, '09:00', '12:00', 1, 0, 60, 60, 1), (1, 4, '12:00', '13:00', 0, 0, null, null, 1), (1, 0, '13:00', '18:00', 0, 1, 60, 60, 1)");
        // Schedule rows cover only these working days. 06-14 gets its own row in the rules test.
        for (String day : new String[]{"03", "04", "05", "06", "07", "10", "11", "12", "13"}) {
            exec("insert into uf_pbjg (pbtj, dxlx, pbdxry, bcrq, rqlx, sfxx, bcxx) values (0, 0, 11, ?, 0, 0, '1')", "2024-06-" + day);
        }
        // items (common): 7 missed punch, 10 late <=30min in 0.5h, 11 late 30-120min in minutes starting at 60,
        // 12 early <=60min in 15-minute steps, 13 absence 60-480min in 0.5 day, 14 leave in 0.5h, 15 overtime in 0.5h
        exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, zysd, hsdw, hsl, zxhsl, zdhsl, kczgsc, qbkcsc, cckcbc) values"
                + " (7, 'missed', 8, 1, 0, 4, 1, null, null, 0, null, null),"
                + " (10, 'late', 0, 1, 0, 2, 0.5, 0, 30, 1, 0, 1), (11, 'very late', 0, 1, 0, 3, 1, 30, 120, 1, 60, 30),"
                + " (12, 'early', 1, 1, 0, 3, 15, 0, 60, 1, 0, 1), (13, 'absence', 2, 1, 0, 1, 0.5, 60, 480, 1, 0, 1),"
                + " (14, 'leave', 3, 1, 0, 2, 0.5, null, null, 0, null, null)");
        exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, zysd, hsdw, hsl, bddrqlx, ksjbbxydk, jsjbbxydk, tqdkyxfzs, thdkyxfzs)"
                + " values (15, 'overtime', 4, 1, 0, 2, 0.5, '0', 1, 1, 60, 60)");
        punch("2024-06-03", "08:55:00", "18:05:00");   // on time
        punch("2024-06-04", "09:20:00", "17:40:00");   // late 20, early 20
        punch("2024-06-05", "08:58:00");               // off-duty punch missing
        punch("2024-06-06", "08:59:00", "12:00:00");   // afternoon leave 13-18
        punch("2024-06-07", "09:00:00");               // off-duty punch made up
        exec("insert into uf_jcl_kq_qjjl (id, qjry, jqlx, jlzt) values (1, 11, 14, 1)");
        exec("insert into uf_jcl_kq_qjjl_dt1 (mainid, qjry, jqlx, ksrq, jsrq, kssj, jssj, qjsc, qtj, btj, cxqj) values (1, 11, 14, '2024-06-06', '2024-06-06', '13:00', '18:00', 5, 0, 0, 0)");
        // The made-up 18:00 punch fills 06-07's off-duty point, so that day has no missed-punch
        // item.
        exec("insert into uf_jcl_kq_bdkjl (bdkry, dkrq, dksj, bdklx, jlzt) values (11, '2024-06-07', '18:00:00', 7, 1)");
    }

    static void punch(String date, String... times) {
        for (String time : times) {
            exec("insert into hrmschedulesign (userid, signdate, signtime, isincom) values (11, ?, ?, 1)", date, time);
        }
    }

    static String analyse(String startDate, String endDate, String userIds) {
        return new AttendanceanalysisActionApi().getSchedulingData(TestDb.request(params("startDate", startDate, "endDate", endDate, "userIds", userIds)),
                new MockHttpServletResponse());
    }

    /** bc|j1|c1|cqzt|cqsc|xm1:sc1,xm2:sc2 */
    static String result(String date) {
        List<Map<String, String>> list = rows("select * from uf_jcl_kq_cqjg where ygid=11 and rq=?", date);
        if (list.isEmpty()) {
            return null;
        }
        Map<String, String> r = list.get(0);
        StringBuilder items = new StringBuilder();
        // Items are read in slot order and stop at the first empty xm column, at most 8. This
        // depends on rows() turning null into "".
        for (int i = 1; i <= 8 && !r.get("xm" + i).isEmpty(); i++) {
            items.append(i > 1 ? "," : "").append(r.get("xm" + i)).append(':').append(r.get("sc" + i));
        }
        return String.join("|", r.get("bc"), r.get("j1"), r.get("c1"), r.get("cqzt"), r.get("cqsc"), items);
    }

    @Test
    public void endpointWritesTheDailyResults() {
        // A successful call answers null. Failures come back as JSON with api_status false.
        assertEquals(null, analyse("2024-06-03", "2024-06-07", "11"));
        assertEquals("1|2024-06-03 08:55:00|2024-06-03 18:05:00|0|8.00|", result("2024-06-03"));
        // Late 20 minutes falls in item 10 (up to 30), so 0.5 hour. Early 20 minutes is rounded up
        // to item 12's 15-minute step, giving 30. Hours: 8h - 40min = 7h20 = 7.33.
        assertEquals("1|2024-06-04 09:20:00|2024-06-04 17:40:00|1|7.33|10:0.50,12:30.00", result("2024-06-04"));
        assertEquals("1|2024-06-05 08:58:00||1|0.00|7:1.00", result("2024-06-05"));
        assertEquals("1|2024-06-06 08:59:00|2024-06-06 12:00:00|0|3.00|14:5.00", result("2024-06-06"));
        assertEquals("1|2024-06-07 09:00:00|2024-06-07 18:00:00|0|8.00|", result("2024-06-07"));
        // a re-analysed day replaces its row; a reversed range analyses nothing
        exec("delete from hrmschedulesign where signdate='2024-06-03' and signtime='18:05:00'");
        analyse("2024-06-03", "2024-06-03", "11");
        // Re-analysing one day overwrites that day's row instead of adding a second one.
        assertEquals("1|2024-06-03 08:55:00||1|0.00|7:1.00", result("2024-06-03"));
        assertEquals(null, analyse("2024-06-10", "2024-06-03", "11"));
        // Only 06-03 to 06-07 were ever analysed, so the reversed range added no rows.
        assertEquals("5", TestDb.one("select count(*) from uf_jcl_kq_cqjg"));
        // a blank date and an unknown person end in the error answer
        assertTrue(analyse("", "", "11").contains("\"api_status\":false"));
        assertTrue(analyse("2024-06-10", "2024-06-10", "999").contains("\"api_status\":false"));
    }

    @Test
    public void jobAnalysesTheTwoDaysBeforeAndRunsTheExtension() throws Exception {
        exec("insert into uf_jcl_kq_ywdmjc (jkdzlwj, jkdzsxlx, zt, zhsx, jkdzdybc) values (?, 0, 0, 1, '1')",
                "com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.MergeApairClockPoint");
        exec("insert into uf_jcl_kq_cqjg (ygid, rq, bc, cqsc, sgsj) values (11, '2024-06-04', '1', 9.99, 1)");
        AttendanceAnalysisJob job = new AttendanceAnalysisJob();
        // The job's private field "executeDate" is set by reflection so it runs as if on
        // 2024-06-06; renaming that field makes this fail with NoSuchFieldException.
        Field executeDate = AttendanceAnalysisJob.class.getDeclaredField("executeDate");
        executeDate.setAccessible(true);
        executeDate.set(job, "2024-06-06");
        job.execute();
        // the extension's inner point (end of the morning segment) is recorded: its missed punch counts too
        assertEquals("1|2024-06-05 08:58:00||1|0.00|7:2.00", result("2024-06-05"));
        // The row inserted above for 06-04 with sgsj 1 comes out unchanged, 9.99 hours and no
        // items, although the job covers that day.
        assertEquals("1||||9.99|", result("2024-06-04"));
        // The job analyses only the two days before its date (06-04 and 06-05), never 06-06
        // itself, so that day has no row.
        assertEquals(null, result("2024-06-06"));
    }

    /** late/early thresholds (zxhsl < minutes <= zdhsl, then absence), rest time left out, rounding up to the item's step, overtime plans, shift matched by punches */
    @Test
    public void rulesThroughTheAnalysis() {
        punch("2024-06-10", "09:45:00", "11:30:00");
        punch("2024-06-11", "09:30:00", "18:00:00");
        punch("2024-06-12", "08:55:00", "20:10:00");
        punch("2024-06-13", "08:55:00", "18:00:00", "20:40:00", "23:35:00");
        exec("insert into uf_jcl_kq_jbjh (id, jlzt) values (1, 1)");
        exec("insert into uf_jcl_kq_jbjh_dt1 (mainid, jbry, ksrq, jsrq, kssj, jssj, jblx, jbsc, gsrq, jbcx) values"
                + " (1, 11, '2024-06-12', '2024-06-12', '18:00', '20:00', 15, 2, '2024-06-12', 0), (1, 11, '2024-06-13', '2024-06-13', '18:30', '23:30', 15, 5, '2024-06-13', 0)");
        // 06-14: candidate group of shift 1 and shift 2 (13:00-22:00), matched by the punches (one good point each: the closer shift)
        exec("insert into uf_jcl_kq_bcxx (id, mc, sfxx, kssj, edsc, xxbdkzdjb, sfdx) values (2, 'late', 0, '13:00', 9, 0, 0)");
        exec("insert into uf_jcl_kq_bcxx_dt1 (mainid, bdlx, kssj, jssj, ksdk, jsdk, tqdkfzs, thdkfzs, gsrq) values (2, 0, '13:00', '22:00', 1, 1, 60, 60, 1)");
        exec("insert into uf_jcl_kq_hxbz (id, mc, bcxx) values (1, 'group', '1,2')");
        exec("insert into uf_pbjg (pbtj, dxlx, pbdxry, bcrq, rqlx, sfxx, hxbz) values (0, 0, 11, '2024-06-14', 0, 0, '1')");
        punch("2024-06-14", "12:55:00", "21:50:00");
        analyse("2024-06-10", "2024-06-14", "11");
        // late 45 -> 'very late' counted from 60; early 11:30-18:00 = 390 - 60 rest = 330 -> absence 0.6875 day -> 1.0
        assertEquals("1|2024-06-10 09:45:00|2024-06-10 11:30:00|1|1.50|11:60.00,13:1.00", result("2024-06-10"));
        // late exactly 30 stays 'late': 0.5 hour
        assertEquals("1|2024-06-11 09:30:00|2024-06-11 18:00:00|1|7.50|10:0.50", result("2024-06-11"));
        // overtime plan 18-20 joined to the shift: one off-duty punch, 2 hours of overtime
        assertEquals("1|2024-06-12 08:55:00|2024-06-12 20:10:00|0|8.00|15:2.00", result("2024-06-12"));
        // overtime 18:30-23:30 started 130 minutes late: the late counts as absence 0.5 day = 240 minutes, 300 - 240 = 1 hour
        assertEquals("1|2024-06-13 08:55:00|2024-06-13 18:00:00|0|8.00|15:1.00", result("2024-06-13"));
        // Shift 2 (13:00-22:00) is chosen. Leaving at 21:50 is 10 minutes early, rounded up to
        // item 12's 15-minute step. Hours: 9h - 10min = 8h50 = 8.83.
        assertEquals("2|2024-06-14 12:55:00|2024-06-14 21:50:00|1|8.83|12:15.00", result("2024-06-14"));
    }

    /** shift 3: flexible 09-18, up to 60 minutes earlier or later in 30-minute steps */
    @Test
    public void flexibleShiftMovesOnlyTheOnDutyPoint() {
        exec("insert into uf_jcl_kq_bcxx (id, mc, sfxx, kssj, edsc, xxbdkzdjb, sfdx, zddxfz, dxhs) values (3, 'flex', 0, '09:00', 8, 0, 1, 60, 30)");
        exec("insert into uf_jcl_kq_bcxx_dt1 (mainid, bdlx, kssj, jssj, ksdk, jsdk, tqdkfzs, thdkfzs, gsrq) values (3, 0, '09:00', '18:00', 1, 1, 60, 60, 1)");
        exec("update uf_pbjg set bcxx='3' where bcrq in ('2024-06-10', '2024-06-11')");
        punch("2024-06-10", "18:05:00");
        punch("2024-06-11", "08:00:00", "17:00:00");
        analyse("2024-06-10", "2024-06-11", "11");
        // on-duty punch missed: the off-duty punch stays the end point's
        assertEquals("3||2024-06-10 18:05:00|1|0.00|7:1.00", result("2024-06-10"));
        // on-duty punch at the earliest flexible start: the day runs 08:00-17:00
        assertEquals("3|2024-06-11 08:00:00|2024-06-11 17:00:00|0|8.00|", result("2024-06-11"));
    }

    /** working-hours rule preferred over the shift: punches from 06:00 to 05:59 next day, first punch rounded up to the half hour */
    @Test
    public void workHourRuleRoundsTheFirstPunchToTheHalfHour() {
        exec("insert into uf_jcl_kq_zhgs (id, hlpbyxsyzhgs, rgzscbzhsyc, ccrgzscyqjrcqsc, rgzscjsgz, dzsbksd, hsgsdrqlx, qyrl, zzdksbdkssj, zwdkxbdkssj, rgzscyq, rzcgzsc, ljcqscdhsfzs)"
                + " values (1, 1, 0, 1, 0, 2, '0', 1, '06:00', '', 8, 12, 1)");
        exec("insert into uf_jcl_syzz (modeid, dataid, dxlx, dx) values (111, 1, 0, '11-zhang')");
        exec("insert into uf_jcl_kq_rlxx (rlmc, rq, rqlx) values (1, '2024-06-10', 0), (1, '2024-06-11', 0)");
        // With no schedule row on 06-11, the rule alone decides that day.
        exec("delete from uf_pbjg where bcrq='2024-06-11'");
        punch("2024-06-10", "09:00:00", "18:00:00");
        // 23:40 on 06-11 and 05:00 on 06-12 both fall in the 06:00-to-05:59 window of 06-11. 23:40
        // rounds up to 00:00, so 00:00-05:00 gives 5 hours.
        punch("2024-06-11", "23:40:00");
        punch("2024-06-12", "05:00:00");
        analyse("2024-06-10", "2024-06-11", "11");
        // on the hour it stays
        assertEquals("|2024-06-10 09:00|2024-06-10 18:00:00|0|9.00|", result("2024-06-10"));
        // 23:40 rounds up to midnight of the next day
        assertEquals("|2024-06-12 00:00|2024-06-12 05:00:00|0|5.00|", result("2024-06-11"));
    }

    /**
     * Arguments are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void readEndpointsAnswerFromSeededRows() {
        exec("insert into uf_jcl_kq_rlmc (id, rlmc, szjg, mrrl) values (1, 'cal', 1, 1)");
        // Two rows pointing at calendar 1 give the refcount of 2 asserted below.
        exec("insert into uf_jcl_kq_glpb (qyrl) values (1), (1)");
        exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, tyxm) values (16, 'allowance', 7, 0)");
        exec("insert into uf_jcl_kq_kqfa (id, mc, zt) values (1, 'plan', 0)");
        exec("insert into uf_jcl_kq_kqfa_dt1 (mainid, kqxm) values (1, 16)");
        exec("insert into uf_jcl_kq_zhgs (id, hsgsdrqlx) values (1, '0')");
        exec("insert into uf_jcl_syzz (modeid, dataid, dxlx, dx) values (107, 1, 0, '11-zhang'), (111, 1, 3, '1-HQ')");
        AttendanceanalysisActionApi api = new AttendanceanalysisActionApi();
        MockHttpServletResponse response = new MockHttpServletResponse();
        String analysisDate = api.getAnalysisDate(TestDb.request(params("startDate", "2024-06-06", "endDate", "2024-06-06", "userIds", "11")), response);
        assertTrue(analysisDate, analysisDate.contains("\"bdklxName\":\"missed\"") && analysisDate.contains("\"jqlx_name\":\"leave\""));
        assertTrue(api.getDefaultCalendar(TestDb.request(params("szjg", "1")), response).contains("\"rlmc\":\"cal\""));
        assertTrue(api.getCalendarRef(TestDb.request(params("id", "1")), response).contains("\"refcount\":\"2\""));
        api.dumpDefaultCalendar(TestDb.request(params("szjg", "1")), response);
        // dumpDefaultCalendar clears the default flag of the calendar found for szjg 1.
        assertEquals("0", TestDb.one("select mrrl from uf_jcl_kq_rlmc where id=1"));
        AttendancePlanActionApi plan = new AttendancePlanActionApi();
        String items = plan.getAttendanceItemsByPerson(TestDb.request(params("resourceId", "11")), response);
        // 8 = the seven seeded items plus 'allowance' (16), reached through plan 1.
        assertTrue(items, items.contains("\"total\":8") && items.contains("\"famc\":\"plan\""));
        assertTrue(plan.getWorkHoursItemByPerson(TestDb.request(params("resourceId", "11")), response).contains("\"total\":1"));
    }

    /** leave 10-11 and 11-12 and a trip 11-12: the two leaves are joined once, the trip stays its own segment */
    @Test
    public void leaveAndTripSegmentsStartingAtOneTime() {
        punch("2024-06-10", "08:55:00", "18:05:00");
        exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, zysd, hsdw, hsl) values (16, 'trip', 5, 1, 0, 2, 0.5)");
        exec("insert into uf_jcl_kq_qjjl_dt1 (mainid, qjry, jqlx, ksrq, jsrq, kssj, jssj, qjsc, qtj, btj, cxqj) values"
                + " (1, 11, 14, '2024-06-10', '2024-06-10', '10:00', '11:00', 1, 0, 0, 0), (1, 11, 14, '2024-06-10', '2024-06-10', '11:00', '12:00', 1, 0, 0, 0)");
        exec("insert into uf_jcl_kq_ccjl (id, cclx, jlzt) values (1, 16, 1)");
        exec("insert into uf_jcl_kq_ccjl_dt1 (mainid, ccr, cclx, ksrq, jsrq, kssj, jssj, ccsc, qtcc, btcc, cxcc) values (1, 11, 16, '2024-06-10', '2024-06-10', '11:00', '12:00', 1, 0, 0, 0)");
        assertEquals(null, analyse("2024-06-10", "2024-06-10", "11"));
        // 8 hours - 2 hours of leave (10-11 and 11-12 joined) - 1 hour of trip = 5. The trip
        // overlaps the second leave but is still counted as its own item.
        assertEquals("1|2024-06-10 08:55:00|2024-06-10 18:05:00|0|5.00|14:2.00,16:1.00", result("2024-06-10"));
    }

    /** leave and trip by time with an empty duration count their times; an item recorded again without a duration keeps its hours */
    @Test
    public void leaveAndTripDurations() {
        punch("2024-06-10", "08:55:00", "18:05:00");
        punch("2024-06-11", "08:55:00", "18:05:00");
        // This clears qjsc on every leave row, including 06-06's 13-18 leave, which is still
        // counted from its times.
        exec("update uf_jcl_kq_qjjl_dt1 set qjsc=null");
        exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, zysd, hsdw, hsl) values (16, 'trip', 5, 1, 0, 2, 0.5)");
        exec("insert into uf_jcl_kq_ccjl (id, cclx, jlzt) values (1, 16, 1)");
        exec("insert into uf_jcl_kq_ccjl_dt1 (mainid, ccr, cclx, ksrq, jsrq, kssj, jssj, qtcc, btcc, cxcc) values (1, 11, 16, '2024-06-10', '2024-06-10', '14:00', '16:00', 0, 0, 0)");
        exec("insert into uf_jcl_kq_qjjl_dt1 (mainid, qjry, jqlx, ksrq, jsrq, kssj, jssj, qjsc, qtj, btj, cxqj) values"
                + " (1, 11, 14, '2024-06-11', '2024-06-11', '16:00', '17:00', 1, 0, 0, 0), (1, 11, 14, '2024-06-11', '2024-06-11', null, null, null, 0, 1, 0)");
        analyse("2024-06-06", "2024-06-11", "11");
        // leave 13-18 and trip 14-16 without a duration
        assertEquals("1|2024-06-06 08:59:00|2024-06-06 12:00:00|0|3.00|14:5.00", result("2024-06-06"));
        // The 14-16 trip has no ccsc, so its 2 hours come from the times: 8 - 2 = 6.
        assertEquals("1|2024-06-10 08:55:00|2024-06-10 18:05:00|0|6.00|16:2.00", result("2024-06-10"));
        // leave 16-17, then a half-day leave of the same item recorded without a duration
        assertEquals("1|2024-06-11 08:55:00|2024-06-11 18:05:00|0|3.00|14:1.00", result("2024-06-11"));
    }

    /** two overtime plans of one day are both joined to the day's segments */
    @Test
    public void twoOvertimePlansOfOneDay() {
        punch("2024-06-10", "08:55:00", "19:05:00", "19:25:00", "20:35:00");
        exec("insert into uf_jcl_kq_jbjh (id, jlzt) values (1, 1)");
        exec("insert into uf_jcl_kq_jbjh_dt1 (mainid, jbry, ksrq, jsrq, kssj, jssj, jblx, jbsc, gsrq, jbcx) values"
                + " (1, 11, '2024-06-10', '2024-06-10', '18:00', '19:00', 15, 1, '2024-06-10', 0), (1, 11, '2024-06-10', '2024-06-10', '19:30', '20:30', 15, 1, '2024-06-10', 0)");
        analyse("2024-06-10", "2024-06-10", "11");
        // Two one-hour plans (18-19 and 19:30-20:30) add up to 2 hours. The off-duty point is the
        // first punch after 19:00, at 19:05.
        assertEquals("1|2024-06-10 08:55:00|2024-06-10 19:05:00|0|8.00|15:2.00", result("2024-06-10"));
    }
}
