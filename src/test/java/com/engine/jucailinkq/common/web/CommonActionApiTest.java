/*
 * Drives CommonActionApi with parameter maps turned into mock requests, then checks both the JSON
 * it answers and the rows left in the test database.
 */
package com.engine.jucailinkq.common.web;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.api.jucailinkq.attendance.common.CommonActionApi;
import com.engine.jucailinkq.TestDb;
import com.google.common.collect.ImmutableMap;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** /operate/common: generic insert, update and query of a form table, and the refusal of an unknown table or empty parameters. */
public class CommonActionApiTest {

    /**
     * Each test starts from a reset database, so the row count below sees only the rows this test
     * wrote.
     */
    @Before
    public void reset() {
        TestDb.reset();
    }

    @Test
    public void insertUpdateAndQueryAFormTable() {
        CommonActionApi api = new CommonActionApi();
        api.insertCommon(TestDb.request(ImmutableMap.of("tableName", "uf_jcl_kq_kqxm", "mc", "年假", "xmlx", "3")), new MockHttpServletResponse());
        // The new id is read back by name rather than from insertCommon's answer, and the updates
        // below need it.
        String id = TestDb.one("select id from uf_jcl_kq_kqxm where mc='年假'");
        api.updateCommon(TestDb.request(ImmutableMap.of("tableName", "uf_jcl_kq_kqxm", "id", id, "mc", "调休")), new MockHttpServletResponse());

        // The query filters on xmlx 3, and the rows sit under data.data, so the first row's name
        // shows the earlier update took effect.
        JSONObject result = JSONObject.parseObject(api.queryCommon(TestDb.request(ImmutableMap.of("tableName", "uf_jcl_kq_kqxm", "xmlx", "3")), new MockHttpServletResponse()));
        assertEquals("调休", result.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("mc"));

        // After one insert and one update, exactly one row carries formmodeid 116, so the update
        // did not add a row.
        assertEquals(1, TestDb.rows("select id from uf_jcl_kq_kqxm where formmodeid=116").size());

        // A value holding a single quote must be stored and read back unchanged.
        api.updateCommon(TestDb.request(ImmutableMap.of("tableName", "uf_jcl_kq_kqxm", "id", id, "mc", "Mary's leave")), new MockHttpServletResponse());
        assertEquals("Mary's leave", TestDb.one("select mc from uf_jcl_kq_kqxm where id=?", id));
    }

    @Test
    public void unknownTableOrEmptyParametersAreRefused() {
        CommonActionApi api = new CommonActionApi();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // One response object serves all four calls, since only the returned text is checked: a
        // query on hrmresource and on uf_unknown, an insert with no field besides tableName, and
        // an update with no id.
        for (String answer : new String[]{api.queryCommon(TestDb.request(ImmutableMap.of("tableName", "hrmresource")), response),
                api.queryCommon(TestDb.request(ImmutableMap.of("tableName", "uf_unknown")), response),
                api.insertCommon(TestDb.request(ImmutableMap.of("tableName", "uf_jcl_kq_kqxm")), response),
                api.updateCommon(TestDb.request(ImmutableMap.of("tableName", "uf_jcl_kq_kqxm", "mc", "x")), response)}) {
            // The whole answer is the failure message, so a failing case shows what came back.
            assertEquals(answer, "500", JSONObject.parseObject(answer).getString("code"));
        }
    }
}
