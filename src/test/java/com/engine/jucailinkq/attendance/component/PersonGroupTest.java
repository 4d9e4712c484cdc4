/*
 * Tests the person-group endpoints against a database that is reset before each test: the HR
 * condition field list, replacing a record's applicable-organization rows, the leave-item
 * browser's filters, and the startup listener. The request builder and the api_status check are
 * reused from SchedulingTest, so each endpoint call is built from key/value pairs and unwrapped as
 * data.data.
 */
package com.engine.jucailinkq.attendance.component;

import static com.engine.jucailinkq.attendance.component.SchedulingTest.ok;
import static com.engine.jucailinkq.attendance.component.SchedulingTest.request;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.api.jucailinkq.attendance.browser.service.impl.KqxmBrowserService;
import com.api.jucailinkq.attendance.component.persongroup.PersonGroupActionApi;
import com.api.jucailinkq.attendance.listener.InitListener;
import com.engine.jucailinkq.TestDb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import weaver.hrm.User;

/** 人员组条件字段、适用组织保存、考勤项目浏览框、启动监听 */
public class PersonGroupTest {

    /**
     * Each test starts from an empty database, so rows inserted by one test never reach another.
     */
    @Before
    public void setUp() {
        TestDb.reset();
    }

    @Test
    public void getHrmConditionListsTheSelectFieldsWithTheirItems() {
        TestDb.exec("insert into hrm_fieldgroup (id, grouptype) values (1, 1)");
        // Two of these fields are select fields (htmltype '5') and lastname is a text field. Only
        // two fields come back in the result: sex and the custom field 5 inserted below.
        TestDb.exec("insert into hrm_formfield (fieldid, fieldname, fieldlabel, fieldhtmltype, type, groupid, fieldorder) values (1, 'sex', 416, '5', 1, 1, 1), (2, 'lastname', 413, '1', 1, 1, 2), (3, 'jobactivity', 417, '5', 1, 1, 3)");
        TestDb.exec("insert into cus_formdict (id, fieldname, fieldhtmltype, type) values (5, 'field5', '5', 1)");
        TestDb.exec("insert into cus_formfield (fieldid, fieldlable, groupid, fieldorder, scope, scopeid) values (5, 500, 1, 4, 'HrmCustomFieldByInfoType', '-1')");
        // Field 5 has an item in hrm_selectitem and another in cus_selectitem. The assertion
        // expects the first of its selectItems to be the cus_selectitem one, 高级.
        TestDb.exec("insert into hrm_selectitem (fieldid, selectvalue, selectname) values (1, '0', '男'), (1, '1', '女'), (5, '9', '不用')");
        TestDb.exec("insert into cus_selectitem (fieldid, selectvalue, selectname) values (5, '1', '高级')");
        // Language 7 labels supply showName: 416 becomes 性别 for sex and 500 becomes 职级 for the
        // custom field.
        TestDb.exec("insert into htmllabelinfo (indexid, labelname, languageid) values (416, '性别', 7), (500, '职级', 7)");
        // Browser type '1' matches the sex field's type 1, which is where its linkurl /browser/1
        // comes from.
        TestDb.exec("insert into wf_browser_config (type, linkurl) values ('1', '/browser/1')");
        JSONArray fields = ok(new PersonGroupActionApi().getHrmCondition(request("fieldType", "1"), new MockHttpServletResponse())).getJSONObject("data").getJSONArray("data");
        assertEquals(2, fields.size());
        // Packs showName, linkurl and the select item count into one string so that a single
        // assertion checks all three; sex has 2 items.
        assertEquals("性别|/browser/1|2", fields.getJSONObject(0).getString("showName") + "|" + fields.getJSONObject(0).getString("linkurl") + "|" + fields.getJSONObject(0).getJSONArray("selectItems").size());
        assertEquals("职级|高级", fields.getJSONObject(1).getString("showName") + "|" + fields.getJSONObject(1).getJSONArray("selectItems").getJSONObject(0).getString("selectname"));
    }

    @Test
    public void saveApplicableOrganizationReplacesTheRowsOfTheRecord() {
        // Record 7 has a stale row to be replaced, and record 8 is a neighbour that must survive.
        TestDb.exec("insert into uf_jcl_syzz (modeid, dataid, dxlx, dx) values (102, 7, 3, '1-总部'), (102, 8, 0, '3-李四')");
        ok(new PersonGroupActionApi().saveApplicableOrganization(request("modeId", "102", "billid", "7",
                "data", "[{\"dxlx\":\"0\",\"dx\":\"2-张三\",\"aqjb\":\"0-100\"},{\"dxlx\":\"2\",\"dx\":\"1-研发部\",\"aqjb\":\"\"}]"), new MockHttpServletResponse()));
        // concat_ws skips NULLs, so record 8's row without aqjb ends with no colon, while the
        // posted empty aqjb gives a trailing colon. The old 1-总部 row of record 7 is gone.
        assertEquals("7:0:2-张三:0-100,7:2:1-研发部:,8:0:3-李四", TestDb.one("select group_concat(concat_ws(':', dataid, dxlx, dx, aqjb) order by dataid, dxlx) from uf_jcl_syzz where modeid = 102"));
    }

    @Test
    public void kqxmBrowserFiltersByNameAndCondition() throws Exception {
        TestDb.exec("insert into uf_jcl_kq_kqxm (id, mc) values (1, '年假'), (2, '事假'), (3, '迟到')");
        KqxmBrowserService browser = new KqxmBrowserService();
        browser.setUser(new User(1));
        // Both filters apply together. '假' matches 年假 and 事假 but not 迟到, and id > 1 then drops 年假,
        // which leaves only id 2.
        Map<String, Object> params = new HashMap<>();
        params.put("kqxmName", "假");
        params.put("sqlWhere", "id > 1");
        List<Map<String, String>> datas = (List<Map<String, String>>) browser.getBrowserData(params).get("datas");
        assertEquals("[{id=2, kqxmName=事假}]", datas.toString());
    }

    @Test
    public void initListenerStaysBehindTheLicence() {
        // The listener is run with a null event on the freshly reset database, and it must add no
        // menucontrollist rows.
        new InitListener().onLoaded(null);
        assertEquals("0", TestDb.one("select count(*) from menucontrollist"));
    }
}
