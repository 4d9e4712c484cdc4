/*
 * Exercises the calendar-scheduling endpoints against a seeded database: a person's shift list,
 * the month grid of a department or of a group manager, saving one shift for several people and
 * dates, and the schedule workbook's export, preview and import. setUp adds three schedule rows on
 * top of the shared seed. The export and upload helpers let the import tests edit an exported
 * workbook and feed it back through an image id, so export, preview and import are checked as one
 * round trip.
 */
package com.engine.jucailinkq.attendance.component;

import static com.engine.jucailinkq.attendance.component.SchedulingTest.ok;
import static com.engine.jucailinkq.attendance.component.SchedulingTest.request;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.api.jucailinkq.attendance.component.ImportAndExport.ExcelControllerApi;
import com.api.jucailinkq.attendance.component.britetro.WorkRulesControllerApi;
import com.engine.jucailinkq.TestDb;
import com.engine.jucailinkq.attendance.component.ImportAndExport.service.param.ImportParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.StreamingOutput;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import weaver.hrm.User;

/** 日历排班: 班次列表、部门排班表、保存日历排班, 及其 Excel 导出/预览/导入 */
public class CalendarScheduleTest {

    @Before
    public void setUp() {
        SchedulingTest.seed();
        // Person 2 gets pbtj 0 rows on 03-04 (shift 1) and 03-09 (shift 2), and person 3 gets a
        // pbtj 2 row. Later, saved rows are read back with pbtj 2 and imported rows with pbtj 1.
        TestDb.exec("insert into uf_pbjg (pbtj, dxlx, pbdxry, bcrq, bcxx) values (0, 0, 2, '2024-03-04', 1), (0, 0, 2, '2024-03-09', 2), (2, 0, 3, '2024-03-05', 1)");
    }

    @Test
    public void listShowsTheShiftsOfThePersonAndTheUnassignedOnes() {
        TestDb.exec("insert into uf_jcl_kq_bcxx (id, mc, kssj, attendance_organization) values (3, '夜班', '21:00', '3-李四')");
        TestDb.exec("update uf_jcl_kq_bcxx set attendance_organization = '1-研发部' where id = 1");
        // Shift 3 is assigned only to person 3 (dxlx 0) and shift 1 to a department (dxlx 2), so
        // person 2's list has shifts 1 and 2 but not 3.
        TestDb.exec("insert into uf_jcl_syzz (modeid, dataid, dxlx, dx) values (103, 1, 2, '1-研发部'), (103, 3, 0, '3-李四')");
        JSONObject data = ok(new WorkRulesControllerApi().getWorkRulesList(request(), new MockHttpServletResponse(), "2")).getJSONObject("data");
        assertEquals("1,2", data.getJSONArray("datas").stream().map(e -> ((JSONObject) e).getString("id")).sorted().collect(Collectors.joining(",")));
        // a person with no shift of their own gets only the unassigned ones
        TestDb.exec("insert into hrmresource (id, lastname, workcode, departmentid, subcompanyid1) values (4, '王五', 'E004', null, 1)");
        // Person 4 has no department and no longer gets shift 1; shift 2, which no row here
        // assigns, remains.
        data = ok(new WorkRulesControllerApi().getWorkRulesList(request(), new MockHttpServletResponse(), "4")).getJSONObject("data");
        assertEquals("2", data.getJSONArray("datas").stream().map(e -> ((JSONObject) e).getString("id")).sorted().collect(Collectors.joining(",")));
    }

    @Test
    public void queryDepartScheduleGridsTheMonth() {
        JSONObject data = ok(new WorkRulesControllerApi().getDepartSchedule(request("dateTime", "2024-03", "pageSize", "10", "pageindex", "1", "tableName", "uf_pbjg", "deparment", "2"),
                new MockHttpServletResponse())).getJSONObject("data");
        // March's 31 day columns plus four leading columns give 35.
        assertEquals(35, data.getJSONArray("columns").size());
        assertEquals("100", data.getJSONArray("columns").getJSONObject(0).getString("width"));
        JSONObject row = data.getJSONArray("datas").getJSONObject(0);
        // On 03-04 the cell's title is the shift name 早班 and its content 早. The 03-09 cell carries
        // shift 2, titled 休息.
        assertEquals("张三|测试组|早班|早|休息", row.getString("lastname") + "|" + row.getString("department") + "|" + row.getJSONObject("2024-03-04").getString("title")
                + "|" + row.getJSONObject("2024-03-04").getString("content") + "|" + row.getJSONObject("2024-03-09").getString("title"));
        // 页码超出人数时返回空页
        data = ok(new WorkRulesControllerApi().getDepartSchedule(request("dateTime", "2024-03", "pageSize", "10", "pageindex", "2", "tableName", "uf_pbjg", "deparment", "2"),
                new MockHttpServletResponse())).getJSONObject("data");
        // One person fits on page 1 at pageSize 10, so page 2 keeps count 1 but returns no rows.
        assertEquals("1|0", data.getString("count") + "|" + data.getJSONArray("datas").size());
    }

    @Test
    public void aManagerOfAGroupWithoutMembersSeesAndSavesOnlyThemself() {
        // Group 1 names person 2 in fzgly. With the session user set to 2, the grid shows only 张三,
        // and the save for people 2 and 3 writes a row for 2 alone.
        TestDb.exec("insert into uf_ryqz (id, name, list_type, userfor, fzgly) values (1, '空组', 0, 5, 2)");
        JSONObject data = ok(new WorkRulesControllerApi().getDepartSchedule(asManager(request("dateTime", "2024-03", "pageSize", "10", "pageindex", "1", "tableName", "uf_pbjg")),
                new MockHttpServletResponse())).getJSONObject("data");
        assertEquals("1|张三", data.getString("count") + "|" + data.getJSONArray("datas").getJSONObject(0).getString("lastname"));
        ok(new WorkRulesControllerApi().saveCalendarWork(asManager(request("bcxx", "1", "resourceIds", "2,3", "date", "2024-03-20")), new MockHttpServletResponse()));
        assertEquals("2", TestDb.one("select group_concat(pbdxry) from uf_pbjg where pbtj = 2 and bcrq = '2024-03-20'"));
    }

    /** 登录用户为人员组管理员 2 张三 */
    private static HttpServletRequest asManager(HttpServletRequest request) {
        // Puts user 2 in the session under the key the endpoints read as the logged-in user.
        request.getSession().setAttribute("weaver_user@bean", new User(2));
        return request;
    }

    @Test
    public void saveCalendarWorkWritesTheShiftWithItsRestKey() {
        // Even with the shift's rest flag null, saved rows get sfxx 0. rqlx differs per date (0 on
        // 03-20, 2 on 03-23), and every saved row has pbtj 2.
        TestDb.exec("update uf_jcl_kq_bcxx set sfxx = null where id = 1");
        ok(new WorkRulesControllerApi().saveCalendarWork(request("bcxx", "1", "resourceIds", "2,3", "date", "2024-03-20,2024-03-23"), new MockHttpServletResponse()));
        assertEquals("2|2024-03-20|0|0|1,2|2024-03-23|2|0|1,3|2024-03-20|0|0|1,3|2024-03-23|2|0|1", TestDb.one(
                "select group_concat(concat_ws('|', pbdxry, bcrq, rqlx, sfxx, bcxx) order by pbdxry, bcrq) from uf_pbjg where pbtj = 2 and bcrq >= '2024-03-20'"));
    }

    @Test
    public void exportedWorkbookImportsBackAndBadRowsAreOnlyReported() throws Exception {
        XSSFWorkbook workbook = export();
        Sheet sheet = workbook.getSheetAt(0);
        // Row 0 holds the month and row 1 the headers, with day 1 at cell 4 and day 31 at cell 34.
        assertEquals("2024-03|编号|部门|1|31", sheet.getRow(0).getCell(0).getStringCellValue() + "|" + sheet.getRow(1).getCell(0).getStringCellValue() + "|"
                + sheet.getRow(1).getCell(3).getStringCellValue() + "|" + sheet.getRow(1).getCell(4).getStringCellValue() + "|" + sheet.getRow(1).getCell(34).getStringCellValue());
        Row zhang = sheet.getRow(3);
        // Row 3 is person 2. Day d sits at cell d + 3, so cell 7 is 03-04 (早班) and cell 12 is
        // 03-09 (休息).
        assertEquals("E002|张三|总部|测试组|早班|休息", zhang.getCell(0) + "|" + zhang.getCell(1) + "|" + zhang.getCell(2) + "|" + zhang.getCell(3) + "|" + zhang.getCell(7) + "|" + zhang.getCell(12));
        // Row 4 gets a shift name that matches no shift in this test, reported as Excel row 5. Row
        // 5 names a person who does not exist, reported as row 6.
        sheet.getRow(4).getCell(9).setCellValue("夜班");
        sheet.createRow(5).createCell(1).setCellValue("王五");
        ImportParam param = upload(workbook);

        JSONObject preview = ok(new ExcelControllerApi().previewImportSchedule(request(), new MockHttpServletResponse(), param)).getJSONObject("data");
        assertEquals("4|35", preview.getJSONArray("list").size() + "|" + preview.getJSONArray("headers").size());
        // Preview lists the four data rows and 35 headers but writes nothing, so only the three
        // setUp rows remain.
        assertEquals("3", TestDb.one("select count(*) from uf_pbjg"));

        // Cleared so the counts below hold only what the import writes.
        TestDb.exec("delete from uf_pbjg");
        JSONObject result = ok(new ExcelControllerApi().importSchedule(request(), new MockHttpServletResponse(), param)).getJSONObject("data");
        assertEquals("2|2", result.getString("successCount") + "|" + result.getString("errorCount"));
        assertEquals("第5行班次名称-夜班, 找不到对应的班次信息，检查是否编辑有误！", result.getJSONArray("errorData").getJSONObject(0).getString("message"));
        assertEquals("第6行员工信息不存在！", result.getJSONArray("errorData").getJSONObject(1).getString("message"));
        // Persons 1 and 2 each get one row per March day; person 3's row has a bad cell, and none
        // of its days are written.
        assertEquals("1:31,2:31", TestDb.one("select group_concat(concat(pbdxry, ':', n)) from (select pbdxry, count(*) n from uf_pbjg where pbtj = 1 group by pbdxry) t"));
        // Person 2's two shifts round-trip through their names in the workbook; the other days
        // come back with no shift.
        assertEquals("2024-03-04=1|2024-03-09=2", TestDb.one("select group_concat(concat(bcrq, '=', bcxx) order by bcrq separator '|') from uf_pbjg where pbdxry = 2 and bcxx is not null"));
    }

    @Test
    public void rowsAfterABlankRowAreImported() throws Exception {
        XSSFWorkbook workbook = export();
        // Moves row 4 down one, leaving a blank row 4 before person 3's row.
        workbook.getSheetAt(0).shiftRows(4, 4, 1);
        ImportParam param = upload(workbook);
        TestDb.exec("delete from uf_pbjg");
        ok(new ExcelControllerApi().importSchedule(request(), new MockHttpServletResponse(), param));
        assertEquals("1,2,3", TestDb.one("select group_concat(distinct pbdxry order by pbdxry) from uf_pbjg where pbtj = 1"));
    }

    /**
     * scheduleExport answers with a StreamingOutput entity, which is written to memory and parsed
     * back as a workbook.
     */
    private static XSSFWorkbook export() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((StreamingOutput) new ExcelControllerApi().scheduleExport(request("dateTime", "2024-03", "tableName", "uf_pbjg"), new MockHttpServletResponse()).getEntity()).write(out);
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
    }

    private static ImportParam upload(XSSFWorkbook workbook) throws Exception {
        File file = File.createTempFile("schedule", ".xlsx");
        file.deleteOnExit();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            workbook.write(fos);
        }
        ImportParam param = new ImportParam();
        // The import endpoints get the file only through this imagefile id, taken from what exec
        // returns for the insert.
        param.setImageId(String.valueOf(TestDb.exec("insert into imagefile (imagefilename, filerealpath) values ('schedule.xlsx', ?)", file.getPath())));
        return param;
    }
}
