/*
 * Tests how leave balances in uf_jcl_kq_jqye are issued from quota rules and their detail bands,
 * using three rules assigned by department or person, and how overdue balances are extended or
 * voided. Balances are issued through the generateVocation endpoint, the HolidayGenerationJob, or
 * SinglePaymentInFullWay.compute directly. balances() flattens every balance row into one ordered
 * string so that a whole issue can be compared at once.
 */
package com.engine.jucailinkq.attendance.vacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.jucailinkq.attendance.vocation.VocationActionApi;
import com.engine.jucailinkq.TestDb;
import com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.HolidayGenerationJob;
import com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.tactics.SinglePaymentInFullWay;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Leave balances (uf_jcl_kq_jqye) issued from the quota rules (uf_jcl_kq_jqed), and overdue handling. */
public class VacationBalanceTest {

    @Before
    public void setUp() {
        TestDb.reset();
        TestDb.exec("insert into uf_jcl_kq_kqxm (id, mc, tyxm) values (112, '年假', 1), (113, '福利假', 1), (114, '调休假', 1)");
        // Persons 1 and 2 are in department 10 and person 3 in department 20. Their sex, work
        // start date and years of service drive the three rules below.
        TestDb.exec("insert into hrmresource (id, lastname, sex, departmentid, subcompanyid1, seclevel, workstartdate, workyear) values "
                + "(1, 'a', '0', 10, 1, 10, '2020-03-20', 3.5), (2, 'b', '1', 10, 1, 10, '2024-04-10', 0.5), (3, 'c', '0', 20, 1, 10, '2019-01-01', 6)");
        // 一次性全额发放: 按工龄区间, 起始日期调整为下月1日, 入职当期按比例折算, 向下取0.5; 过期延期3个月, 最多2次, 延期后最高10天
        TestDb.exec("insert into uf_jcl_kq_jqed (id, jb, edyj, qsrq, ljcrglyfslwz, edfffs, dzqsrq, wscl, rzdqedablzs, jywxcl, yqsc, edkyqcs, yqhedzgxz) "
                + "values (1, 112, 2, 'workstartdate', 'workyear', 0, 1, 2, 1, 1, 2, 2, 10)");
        // Rule 1's bands: under 1 year of service gives 5 days, and 1–10 years gives 10. Person 1
        // (3.5 years) gets 10.00. Person 2 (0.5 year, joined 04-10) gets 3.00, starting
        // 2024-05-01.
        TestDb.exec("insert into uf_jcl_kq_jqed_dt1 (mainid, jgsc0, jgsc1, edktsc, edyxq, edyxqsz) values (1, 0, 1, 5, 0, 1), (1, 1, 10, 10, 0, 2)");
        // 按计划发放: 按性别, 按分隔日期15日调整, 1-3月按 1:1:2 发放, 不予结转
        TestDb.exec("insert into uf_jcl_kq_jqed (id, jb, edyj, yjzd, qsrq, edfffs, dzqsrq, fgrq, wscl, fdsc01, fdsc02, fdsc03, jywxcl) "
                + "values (2, 113, 1, 'sex', 'workstartdate', 1, 2, 15, 1, 1, 1, 2, 0)");
        // Sex '0' gives 4 days and '1' gives 6. A 1:1:2 split gives person 1 1, 1 and 2 in January
        // to March, and gives 1.50 for a January that covers 6 days.
        TestDb.exec("insert into uf_jcl_kq_jqed_dt1 (mainid, xxz, edktsc, edyxq, edyxqsz) values (2, '0', 4, 0, 1), (2, '1', 6, 0, 1)");
        // 按间隔发放: 起算年, 按月等额发放, 向下取整
        TestDb.exec("insert into uf_jcl_kq_jqed (id, jb, edyj, qsrq, edfffs, dzqsrq, szjg, wscl, jywxcl) values (3, 114, 0, 'workstartdate', 2, 0, 2, 4, 0)");
        TestDb.exec("insert into uf_jcl_kq_jqed_dt1 (mainid, edktsc, edyxq, edyxqsz) values (3, 10, 1, 1)");
        // Rules 1 and 2 apply to department 10, which covers persons 1 and 2. Rule 3 applies to
        // person 3 alone.
        TestDb.exec("insert into uf_jcl_syzz (modeid, dataid, dxlx, dx, aqjb) values (104, 1, 2, '10-a', ''), (104, 2, 2, '10-a', ''), (104, 3, 0, '3-c', '')");
    }

    private static String balances() {
        // Row format is ygid:jqid:sxrq:jzrq:ktsc:wxsc, sorted by item, person and start date. With
        // no rows, group_concat yields null.
        return TestDb.one("select group_concat(concat(ygid, ':', jqid, ':', sxrq, ':', jzrq, ':', ktsc, ':', wxsc) order by jqid, ygid, sxrq separator ' ') from uf_jcl_kq_jqye");
    }

    private static String generate(String releaseDate, String cover) {
        return new VocationActionApi().generateVocation(TestDb.request(ImmutableMap.of("releaseDate", releaseDate, "cover", cover)), new MockHttpServletResponse());
    }

    private static void runJob(String executeDate) throws Exception {
        HolidayGenerationJob job = new HolidayGenerationJob();
        for (String name : new String[]{"executeDate", "cover"}) {
            Field field = HolidayGenerationJob.class.getDeclaredField(name);
            field.setAccessible(true);
            // cover is fixed at "0", so the job never overwrites balances that already exist.
            field.set(job, "executeDate".equals(name) ? executeDate : "0");
        }
        job.execute();
    }

    @Test
    public void generateVocationIssuesEachReleaseWayOnceAndCoversOnRequest() {
        assertTrue(generate("2024-05-20", "0").contains("\"api_status\":true"));
        String expected = "1:112:2024-01-01:2025-12-31:10.00:10.00 2:112:2024-05-01:2024-12-31:3.00:3.00 "
                + "1:113:2024-01-01:2024-12-31:1.00:1.00 1:113:2024-02-01:2024-12-31:1.00:1.00 1:113:2024-03-01:2024-12-31:2.00:2.00 "
                + "2:113:2024-04-01:2024-12-31:3.00:3.00 3:114:2024-02-01:2024-12-31:1.00:1.00 3:114:2024-03-01:2024-12-31:1.00:1.00 "
                + "3:114:2024-04-01:2024-12-31:1.00:1.00 3:114:2024-05-01:2024-12-31:1.00:1.00";
        assertEquals(expected, balances());
        // A second run without cover must add no duplicate rows.
        generate("2024-05-20", "0");
        assertEquals(expected, balances());

        // Raises rule 1's second band to 12 and marks 1 day of person 1's annual leave as used.
        TestDb.exec("update uf_jcl_kq_jqed_dt1 set edktsc = 12 where id = 2");
        TestDb.exec("update uf_jcl_kq_jqye set yxsc = 1, wxsc = 9 where ygid = 1 and jqid = 112");
        generate("2024-05-20", "1");
        // Cover rewrites the entitlement to 12 and keeps the used day, so 12 − 1 = 11 remain,
        // while the row count stays at 10.
        assertEquals("12.00/11.00/10", TestDb.one("select concat(ktsc, '/', wxsc, '/', (select count(*) from uf_jcl_kq_jqye)) from uf_jcl_kq_jqye where ygid = 1 and jqid = 112"));
    }

    @Test
    public void aPersonWhoseCustomFieldRowsAreAllOfAnotherScopeStillGetsTheBalance() {
        // Person 3 gets a custom-field row under an unrelated scope, and must still get all 4
        // monthly rule 3 balances.
        TestDb.exec("insert into cus_fielddata (id, scope, scopeid) values (3, 'DocCustomFieldBySecCategory', '1')");
        assertTrue(generate("2024-05-20", "0").contains("\"api_status\":true"));
        assertEquals("4", TestDb.one("select count(*) from uf_jcl_kq_jqye where ygid = 3"));
    }

    @Test
    public void jobIssuesTheNewPeriodAndExtendsOrVoidsOverdueBalances() throws Exception {
        generate("2024-05-20", "0");
        runJob("2025-01-05");
        // In the new period, rules 1 and 2 issue 2025 rows. Old rule 2 and 3 rows drop to 0
        // because those rules do not extend. Person 2's 2024 annual leave, which ends on
        // 2024-12-31, stays open.
        assertEquals("1:112:2024-01-01:2025-12-31:10.00:10.00 1:112:2025-01-01:2026-12-31:10.00:10.00 "
                        + "2:112:2024-05-01:2024-12-31:3.00:3.00 2:112:2025-01-01:2025-12-31:5.00:5.00 "
                        + "1:113:2024-01-01:2024-12-31:1.00:0.00 1:113:2024-02-01:2024-12-31:1.00:0.00 1:113:2024-03-01:2024-12-31:2.00:0.00 1:113:2025-01-01:2025-12-31:1.00:1.00 "
                        + "2:113:2024-04-01:2024-12-31:3.00:0.00 2:113:2025-01-01:2025-12-31:1.50:1.50 "
                        + "3:114:2024-02-01:2024-12-31:1.00:0.00 3:114:2024-03-01:2024-12-31:1.00:0.00 3:114:2024-04-01:2024-12-31:1.00:0.00 3:114:2024-05-01:2024-12-31:1.00:0.00",
                balances());
        // Rule 1 extends the expiry by 3 months, from 2024-12-31 to 2025-03-31.
        assertEquals("2025-03-31", TestDb.one("select yqsxrq from uf_jcl_kq_jqye where ygid = 2 and jqid = 112 and sxrq = '2024-05-01'"));
        // The voided remainders become zfsc: 1 + 1 + 2 + 3 from rule 2 plus 4 × 1 from rule 3
        // gives 11.00.
        assertEquals("11.00", TestDb.one("select sum(zfsc) from uf_jcl_kq_jqye"));
    }

    @Test
    public void overdueBalancesAreExtendedPeriodByPeriodUpToTheLimit() throws Exception {
        TestDb.exec("delete from uf_jcl_syzz");
        // 10: 延期3个月最多3次; 11: 延期时长未知; 12: 可延期次数为空
        TestDb.exec("insert into uf_jcl_kq_jqed (id, jb, jywxcl, yqsc, edkyqcs, yqhedzgxz) values (10, 112, 1, 2, 3, 20), (11, 113, 1, null, 2, 20), (12, 114, 1, 2, null, 20)");
        for (int lyid = 10; lyid <= 13; lyid++) {
            TestDb.exec("insert into uf_jcl_kq_jqye (ygid, jqid, lyid, sxrq, jzrq, yqsxrq, ktsc, wxsc) values (1, 0, ?, '2024-01-01', '2024-12-31', '2024-12-31', 3, 3)", lyid);
        }
        // Balance 13 is moved to rule 3, which does not extend, so it is voided at the first run.
        TestDb.exec("update uf_jcl_kq_jqye set lyid = 3 where lyid = 13");
        List<String> extended = Lists.newArrayList();
        for (String date : new String[]{"2025-01-05", "2025-04-05", "2025-07-05", "2025-10-05"}) {
            runJob(date);
            extended.add(TestDb.one("select yqsxrq from uf_jcl_kq_jqye where lyid = 10"));
        }
        // Rule 10 allows 3 extensions of 3 months each: 03-31, 06-30 and 09-30. The fourth run
        // leaves the date unchanged.
        assertEquals("[2025-03-31, 2025-06-30, 2025-09-30, 2025-09-30]", extended.toString());
        // 不能再延期的过期余额, 未休时长转为自放假时长
        assertEquals("3:2024-12-31:0.00:3.00 10:2025-09-30:0.00:3.00 11:2024-12-31:0.00:3.00 12:2024-12-31:0.00:3.00", TestDb.one(
                "select group_concat(concat(lyid, ':', yqsxrq, ':', wxsc, ':', zfsc) order by lyid separator ' ') from uf_jcl_kq_jqye"));
    }

    @Test
    public void releaseRules() {
        // 起算月, 有效期3个月, 调整为本月1日, 到期前5天提前发放下一周期, 向上取整
        Map<String, Object> rule = new HashMap<>(ImmutableMap.<String, Object>builder().put("id", "7").put("jb", "112").put("edyj", "3")
                .put("qsrqValue", "2024-03-18").put("dzqsrq", "3").put("edyxq", "3").put("edyxqsz", "3").put("dqtqffts", "5")
                .put("wscl", "5").put("edktsc", "1.5").put("zyzValue", Lists.newArrayList("2")).build());
        Map<String, Object> params = new HashMap<>(ImmutableMap.of("userId", "1", "releaseDate", "2024-05-28 00:00:00", "vocationList", Lists.newArrayList(rule)));
        new SinglePaymentInFullWay().compute(params);
        // With zyzValue ["2"], compute writes nothing.
        assertEquals(null, balances());
        rule.put("zyzValue", Lists.newArrayList("1"));
        new SinglePaymentInFullWay().compute(params);
        // With zyzValue ["1"], the May period and the June period are both issued on 05-28, each
        // worth 1.5 rounded up to 2.00 and each valid for three months.
        assertEquals("1:112:2024-05-01:2024-07-31:2.00:2.00 1:112:2024-06-01:2024-08-31:2.00:2.00", balances());
    }
}
