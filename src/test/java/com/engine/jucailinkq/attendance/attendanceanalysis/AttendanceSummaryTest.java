/*
 * Seeds daily attendance rows for two people, then drives the summary endpoints and checks their
 * output against hand-summed figures. One test builds the summary, reads the report and parses the
 * exported workbook, requiring both to hold the same per-person figures. Another re-summarises one
 * person and checks the stored summary rows, and the last checks the search fields. Each test
 * starts from the rows written in seed, which runs before it.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis;

import static com.engine.jucailinkq.TestDb.exec;
import static com.engine.jucailinkq.attendance.attendanceanalysis.AttendanceAnalysisTest.params;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.api.jucailinkq.attendance.summary.AttendanceSummaryActionApi;
import com.engine.jucailinkq.TestDb;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** /attendance/summary: a period's daily results summed per person, the report, its export and its search conditions. */
public class AttendanceSummaryTest {
    private final AttendanceSummaryActionApi api = new AttendanceSummaryActionApi();
    /**
     * Shared June period used by every request here.
     */
    private final Map<String, String> june = params("startDate", "2024-06-01", "endDate", "2024-06-30");

    /** zhang (11) and li (12); items 10 late, 14 leave; a July row outside the period */
    @Before
    public void seed() {
        TestDb.reset();
        exec("insert into hrmresource (id, lastname, departmentid, subcompanyid1, status) values (11, 'zhang', 1, 1, 1), (12, 'li', 1, 1, 1)");
        exec("insert into uf_jcl_kq_kqxm (id, mc, xmlx) values (10, 'late', 0), (14, 'leave', 3)");
        // Zhang's 06-08 row is a rest day (sfxx '1') with no hours and the 07-01 row falls outside
        // June, so neither adds to zhang's June attendance days below.
        exec("insert into uf_jcl_kq_cqjg (ygid, szjg, rq, cqzt, sfxx, cqsc, xm1, sc1, xm2, sc2) values"
                + " (11, 1, '2024-06-03', 0, '0', 8, 14, 1, null, null), (11, 1, '2024-06-04', 1, '0', 7.33, 10, 0.5, 14, 2),"
                + " (11, 1, '2024-06-08', 0, '1', 0, null, null, null, null), (11, 1, '2024-07-01', 1, '0', 7, 10, 1, null, null),"
                + " (12, 1, '2024-06-03', 0, '0', 4, 14, 4, null, null), (12, 1, '2024-06-05', 1, '0', 6.5, 14, 1, 10, 0.5)");
    }

    @Test
    public void reportSumsEachItemPerPersonAndTheExportHoldsTheSameFigures() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The total is 2, one summary per person with June rows.
        assertEquals(2, JSONObject.parseObject(api.addAttendanceSummary(TestDb.request(june), response)).getJSONObject("data").getIntValue("total"));

        Map<String, String> report = new TreeMap<>();
        JSONArray data = JSONObject.parseObject(api.getCqSummaryReport(TestDb.request(june), response)).getJSONObject("data").getJSONArray("data");
        for (int i = 0; i < data.size(); i++) {
            JSONObject person = data.getJSONObject(i);
            report.put(person.getString("lastname"), person.getString("cqts") + "/" + person.getString("ycts") + "/" + person.getString("cqsc"));
            // Reads up to eight item name/sum pairs, stopping at the first missing name.
            for (int j = 1; j <= 8 && person.getString("xmmc" + j) != null; j++) {
                report.put(person.getString("lastname") + "." + person.getString("xmmc" + j), person.getString("sc" + j));
            }
        }
        // Zhang has 2 attendance days (06-03, 06-04), 1 abnormal (06-04, cqzt 1), 8 + 7.33 = 15.33
        // hours and leave 1 + 2 = 3. Li has 4 + 6.5 = 10.50 hours, leave 4 + 1 = 5, and late 0.5
        // from 06-05.
        assertEquals("{li=2/1/10.50, li.late=0.50, li.leave=5.00, zhang=2/1/15.33, zhang.late=0.50, zhang.leave=3.00}", report.toString());

        api.exportCqSummaryReport(TestDb.request(june), response);
        Map<String, String> export = new TreeMap<>();
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
        Row header = sheet.getRow(1);
        // Row 1 holds the headers and data starts at row 2; cells 3 to 5 carry the three figures,
        // and each cell from 6 on is an item named by its header.
        for (int r = 2; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            String name = row.getCell(0).getStringCellValue();
            export.put(name, row.getCell(3).getStringCellValue() + "/" + row.getCell(4).getStringCellValue() + "/" + row.getCell(5).getStringCellValue());
            for (int c = 6; c < header.getLastCellNum(); c++) {
                export.put(name + "." + header.getCell(c).getStringCellValue(), row.getCell(c).getStringCellValue());
            }
        }
        // Both maps use the same keys, so equal maps mean the export repeats every report figure
        // and item.
        assertEquals(report, export);
    }

    @Test
    public void summaryForChosenPeopleReplacesOnlyTheirRows() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        api.addAttendanceSummary(TestDb.request(june), response);
        // Li's 06-03 leave drops from 4 to 3, so re-summarising li alone must give 3 + 1 = 4.00 in
        // sc2, while zhang's row keeps its 3.00 leave.
        exec("update uf_jcl_kq_cqjg set sc1=3 where ygid=12 and rq='2024-06-03'");
        api.addAttendanceSummary(TestDb.request(params("startDate", "2024-06-01", "endDate", "2024-06-30", "userIds", "12")), response);
        assertEquals("11:3.00,12:4.00", TestDb.one("select group_concat(concat(ygid, ':', sc2) order by ygid) from uf_jcl_kq_cqhz"));
    }

    @Test
    public void searchConditionsOfferThePeriodAndPeople() {
        JSONArray conditions = JSONObject.parseObject(api.getCqSummarySearchCondition(TestDb.request(june), new MockHttpServletResponse()))
                .getJSONObject("data").getJSONArray("data");
        assertEquals("startDate,endDate,userIds", String.join(",", conditions.stream().map(e -> ((JSONObject) e).getString("fieldname")).toArray(String[]::new)));
    }
}
