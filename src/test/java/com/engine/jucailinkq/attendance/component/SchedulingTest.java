/*
 * Tests for schedule generation, both through SchedulingResultsActionApi and through
 * SchedulingJob, and for querying, saving and batch-deleting uf_pbjg rows. Each test reseeds the
 * same organization, shifts and March 2024 calendar. rule() adds a two-segment scheduling rule
 * plus its applicable object under mode 102. schedule() flattens the resulting rows into
 * "day=shift" so that a whole schedule is checked in one assertion. request() and ok() are static
 * so that PersonGroupTest can reuse them.
 */
package com.engine.jucailinkq.attendance.component;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.api.jucailinkq.attendance.component.persongroup.SchedulingResultsActionApi;
import com.engine.jucailinkq.TestDb;
import com.engine.jucailinkq.attendance.component.persongroup.job.scheduling.SchedulingJob;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** 排班: 规律排班生成、定时排班、排班结果查询/修改/删除 */
public class SchedulingTest {

    @Before
    public void setUp() {
        seed();
    }

    /** 分部1 / 部门1(研发部) > 部门2(测试组); 人员2 张三在部门2, 人员3 李四无部门; 班次1 早班, 2 休息; 分部1 默认日历(2024-03, 周末为公休日) */
    static void seed() {
        TestDb.reset();
        TestDb.exec("insert into hrmsubcompany (id, subcompanyname) values (1, '总部')");
        TestDb.exec("insert into hrmdepartment (id, departmentname, subcompanyid1, supdepid) values (1, '研发部', 1, 0), (2, '测试组', 1, 1)");
        TestDb.exec("insert into hrmresource (id, lastname, workcode, departmentid, subcompanyid1) values (1, '系统管理员', 'E001', 1, 1), (2, '张三', 'E002', 2, 1), (3, '李四', 'E003', null, 1)");
        TestDb.exec("insert into uf_jcl_kq_bcxx (id, mc, jc, ys, bcsdxx, sfxx, kssj) values (1, '早班', '早', 'red', '09:00-18:00', 0, '09:00'), (2, '休息', '休', 'grey', '', 1, '')");
        TestDb.exec("insert into uf_jcl_kq_rlmc (id, rlmc, szjg, mrrl) values (1, '默认日历', 1, 1)");
        // Weekdays 6 and 7 (Saturday and Sunday) get day type 2 and all other days get 0. March
        // 2024 starts on a Friday, so the 2nd, 3rd, 9th, 10th and so on are weekend days.
        for (LocalDate d = LocalDate.of(2024, 3, 1); d.getMonthValue() == 3; d = d.plusDays(1)) {
            TestDb.exec("insert into uf_jcl_kq_rlxx (rlmc, nd, rq, rqlx) values (1, 2024, ?, ?)", d.toString(), d.getDayOfWeek().getValue() > 5 ? 2 : 0);
        }
    }

    /**
     * The arguments alternate key and value. An odd count reads kv[i + 1] past the end and throws.
     */
    static HttpServletRequest request(String... kv) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return TestDb.request(params);
    }

    static JSONObject ok(String json) {
        JSONObject result = JSONObject.parseObject(json);
        // The raw JSON is the assertion message, so a failure shows the whole response.
        // getBooleanValue treats a missing flag as false.
        assertEquals(json, true, result.getBooleanValue("api_status"));
        return result;
    }

    /** 排班结果: 日期=班次 */
    private static String schedule(String where) {
        // substring(8) keeps only the day of a yyyy-MM-dd date: "2024-03-04" becomes "04". The
        // where text is pasted in as written.
        return TestDb.rows("select bcrq, bcxx from uf_pbjg where " + where + " order by bcrq").stream()
                .map(e -> e.get("bcrq").substring(8) + "=" + e.get("bcxx")).collect(Collectors.joining(","));
    }

    /** 排班规则: 明细两行, 第一段 早班, 第二段 休息 */
    private static void rule(int id, int zzqlx, String bdate, String detail, Object a1, Object a2, Object b1, Object b2, String dxlx, String dx) {
        // Every rule runs until 2024-12-31 on calendar 1. Only the start date and the cycle type
        // zzqlx vary between tests.
        TestDb.exec("insert into uf_jcl_kq_glpb (id, bdate, edate, zzqlx, qyrl, jjrcl, gxrcl, pbfs) values (?, ?, '2024-12-31', ?, 1, 2, 2, 0)", id, bdate, zzqlx);
        // detail names the pair of segment-bound columns for the cycle type, for example "ksxq,
        // jsxq". The first segment is given shift 1 (早班) and the second shift 2 (休息).
        TestDb.exec("insert into uf_jcl_kq_glpb_dt1 (mainid, " + detail + ", bcmc) values (?, ?, ?, 1), (?, ?, ?, 2)", id, a1, a2, id, b1, b2);
        TestDb.exec("insert into uf_jcl_syzz (modeid, dataid, dxlx, dx) values (102, ?, ?, ?)", id, dxlx, dx);
    }

    @Test
    public void generateScheduleWritesAWeekRuleForItsPerson() {
        // Week rule: positions 0–4 are the early shift and 5–6 are rest. The run starts on Monday
        // 03-04, so 04–08 give 1 and Saturday 09 gives 2.
        rule(1, 1, "2024-01-01", "ksxq, jsxq", 0, 4, 5, 6, "0", "2-张三");
        // A stale rest row already exists on 03-05, and the expected 05=1 shows that generation
        // replaces it instead of adding a second row.
        TestDb.exec("insert into uf_pbjg (pbtj, pbgl, dxlx, pbdxry, bcrq, bcxx) values (0, 1, 0, 2, '2024-03-05', 2)");
        ok(new SchedulingResultsActionApi().generateSchedule(request("executeDate", "2024-03-04", "day", "6"), new MockHttpServletResponse()));
        assertEquals("04=1,05=1,06=1,07=1,08=1,09=2", schedule("pbdxry=2 and pbtj=0 and pbgl=1"));
    }

    @Test
    public void dayRuleContinuesItsCycleFromTheStartDate() {
        // Three-day cycle from 03-01, with days 1–2 early and day 3 rest. 03-05 is cycle day 2
        // (1), 06 is day 3 (2), 07 is day 1 (1) and 08 is day 2 (1).
        rule(3, 0, "2024-03-01", "ksts, jsts", 1, 2, 3, 3, "0", "2-张三");
        ok(new SchedulingResultsActionApi().generateSchedule(request("executeDate", "2024-03-05", "day", "4"), new MockHttpServletResponse()));
        assertEquals("05=1,06=2,07=1,08=1", schedule("pbgl=3"));
    }

    @Test
    public void dayRuleRestWeekendsDoNotAdvanceTheCycle() {
        rule(3, 0, "2024-03-01", "ksts, jsts", 1, 2, 3, 3, "0", "2-张三");
        // With gxrcl set to 1, weekends are skipped in the count. 01 is day 1, 04 is day 2, 05 is
        // day 3, 06 is day 1, 07 is day 2 and 08 is day 3 (rest). Weekend 09 and 10 are written
        // with an empty shift, and 11 is day 1 again.
        TestDb.exec("update uf_jcl_kq_glpb set gxrcl = 1 where id = 3");
        ok(new SchedulingResultsActionApi().generateSchedule(request("executeDate", "2024-03-08", "day", "4"), new MockHttpServletResponse()));
        // 03-11 与从 03-11 开始排班时相同: 第1循环日
        assertEquals("08=2,09=,10=,11=1", schedule("pbgl=3"));
    }

    @Test
    public void aRuleWithoutCalendarDatesDoesNotStopTheOthers() {
        rule(1, 1, "2024-01-01", "ksxq, jsxq", 0, 4, 5, 6, "0", "2-张三");
        rule(2, 2, "2024-01-01", "ksr, jsr", 1, 15, 16, 31, "2", "1-研发部");
        // Rule 1 now points at calendar 9, which has no rows. Rule 2 for the 研发部 department must
        // still be written.
        TestDb.exec("update uf_jcl_kq_glpb set qyrl = 9 where id = 1");
        ok(new SchedulingResultsActionApi().generateSchedule(request("executeDate", "2024-03-14", "day", "1"), new MockHttpServletResponse()));
        assertEquals("14=1", schedule("pbgl=2"));
    }

    @Test
    public void yearRuleOverTheNewYearCoversTheStartOfTheYear() {
        // The first segment runs from 12-01 to 03-05 across the new year, so 03-04 and 03-05 both
        // fall inside it and get the early shift.
        rule(4, 3, "2024-01-01", "ksrq, jsrq", "12-01", "03-05", "03-06", "11-30", "0", "2-张三");
        ok(new SchedulingResultsActionApi().generateSchedule(request("executeDate", "2024-03-04", "day", "2"), new MockHttpServletResponse()));
        assertEquals("04=1,05=1", schedule("pbgl=4"));
    }

    @Test
    public void schedulingJobWritesAMonthRuleForItsDepartment() throws Exception {
        rule(2, 2, "2024-01-01", "ksr, jsr", 1, 15, 16, 31, "2", "1-研发部");
        SchedulingJob job = new SchedulingJob();
        // The job's parameters are private String fields, so they are set by reflection before
        // execute().
        for (String[] kv : new String[][]{{"executeDate", "2024-03-14"}, {"day", "3"}}) {
            Field field = SchedulingJob.class.getDeclaredField(kv[0]);
            field.setAccessible(true);
            field.set(job, kv[1]);
        }
        job.execute();
        // Rule 2's days 1–15 are early and 16–31 are rest, so three days from 03-14 give 14=1,
        // 15=1 and 16=2. These rows are stored against department 1 (dxlx 2).
        assertEquals("14=1,15=1,16=2", schedule("pbdxbm=1 and dxlx=2"));
    }

    @Test
    public void getSchedulingDataInheritsDepartmentAndSubcompanyRows() {
        // Person 2 has their own rest row on 03-01. Department 1, which is the parent of person
        // 2's department 2, has rows on 03-01 and 03-02. Subcompany 1 has a row on 03-03.
        TestDb.exec("insert into uf_pbjg (pbtj, dxlx, pbdxry, pbdxbm, pbdxfb, bcrq, bcxx, pbrq, pbsj) values (2, 0, 2, null, null, '2024-03-01', 2, '2024-02-01', '08:00'),"
                + " (0, 2, null, 1, null, '2024-03-01', 1, '2024-02-01', '08:00'), (0, 2, null, 1, null, '2024-03-02', 1, '2024-02-01', '08:00'), (0, 3, null, null, 1, '2024-03-03', 1, '2024-02-01', '08:00')");
        // Person 2's own row wins on 03-01, 03-02 is inherited from the parent department, and the
        // subcompany's 03-03 row is not added. Shifts are rendered as id-name.
        assertEquals("2024-03-01=2-休息,2024-03-02=1-早班", schedulingData("2").stream().map(e -> ((JSONObject) e).getString("bcrq") + "=" + ((JSONObject) e).getString("bcxx")).collect(Collectors.joining(",")));
        // 无部门的人员取分部的排班
        assertEquals("2024-03-03", schedulingData("3").getJSONObject(0).getString("bcrq"));
        // 末页只取余下的行
        TestDb.exec("insert into uf_pbjg (pbtj, dxlx, pbdxry, bcrq, bcxx) values (2, 0, 2, '2024-03-04', 1)");
        // Person 2 now has three rows (03-01, 03-02 and 03-04), so page 2 of size 2 holds one row.
        JSONArray lastPage = ok(new SchedulingResultsActionApi().getSchedulingData(request("tableName", "uf_pbjg", "startDate", "2024-03-01", "endDate", "2024-03-31", "pblx", "0", "pbdx", "2",
                "recurrence", "1", "current", "2", "pageSize", "2"), new MockHttpServletResponse())).getJSONObject("data").getJSONArray("data");
        assertEquals(1, lastPage.size());
    }

    private static JSONArray schedulingData(String pbdx) {
        // A page size of 9999 puts every matching row on page 1.
        return ok(new SchedulingResultsActionApi().getSchedulingData(request("tableName", "uf_pbjg", "startDate", "2024-03-01", "endDate", "2024-03-31", "pblx", "0", "pbdx", pbdx,
                "recurrence", "1", "current", "1", "pageSize", "9999"), new MockHttpServletResponse())).getJSONObject("data").getJSONArray("data");
    }

    @Test
    public void saveScheduleResultWritesTheAttendanceResultShift() {
        // The insert's returned value is used as the billid of the attendance-result record.
        int billid = TestDb.exec("insert into uf_jcl_kq_cqjg (ygid, rq, bc, rqlx) values (2, '2024-03-05', 1, 0)");
        ok(new SchedulingResultsActionApi().saveScheduleResult(request("billid", String.valueOf(billid)), new MockHttpServletResponse()));
        // The copied row is expected to have pbtj 8, person type 0, the record's employee, date
        // and shift, sfxx 0 and formmodeid 101.
        assertEquals("8|0|2|2024-03-05|0|1|101", TestDb.one("select concat_ws('|', pbtj, dxlx, pbdxry, bcrq, sfxx, bcxx, formmodeid) from uf_pbjg"));
    }

    @Test
    public void deleteBatchScheduleRemovesOnlyTheChosenRows() {
        TestDb.exec("insert into uf_pbjg (pbtj, dxlx, pbdxry, bcrq) values (0, 0, 2, '2024-03-01'), (2, 0, 2, '2024-03-01'), (0, 0, 3, '2024-03-01'), (0, 0, 3, '2024-03-20')");
        // Type 0 deletes by pbtj and person, so person 2's pbtj 0 row goes and their pbtj 2 row
        // stays.
        ok(new SchedulingResultsActionApi().deleteBatchSchedule(request("type", "0", "pbtj", "0", "pbdxry", "2"), new MockHttpServletResponse()));
        // Type 1 deletes by date range and person, so only person 3's 03-20 row goes and their
        // 03-01 row stays.
        ok(new SchedulingResultsActionApi().deleteBatchSchedule(request("type", "1", "startDate", "2024-03-10", "endDate", "2024-03-31", "pbdxry", "3"), new MockHttpServletResponse()));
        assertEquals("2:2,3:0", TestDb.one("select group_concat(concat(pbdxry, ':', pbtj) order by pbdxry) from uf_pbjg"));
    }
}
