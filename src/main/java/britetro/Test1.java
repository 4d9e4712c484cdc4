/*
 * Runs two work-rule service calls as JUnit tests, using hand-built string parameter maps and the
 * inherited @Before setup, which configures the root path and server name first. test2 queries one
 * schedule page, wraps the result in an api_status/data envelope and prints it as JSON. test3 gets
 * the service bound to user 1 and saves calendar work for two resources over four dates. Neither
 * test asserts anything, so a pass means only that no exception escaped.
 */
package britetro;

import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.component.britetro.service.WorkRulesService;
import com.engine.jucailinkq.attendance.component.britetro.service.impl.WorkRulesServiceImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import weaver.hrm.User;

public class Test1 extends beforlog {
    @Test
    public void test2() throws Exception {
        WorkRulesService basicsetService = ServiceUtil.getService(WorkRulesServiceImpl.class);
        Map<String, Object> param = Maps.newHashMap();
        param.put("dateTime", "2024-05");
        param.put("pageSize", "10");
        param.put("pageindex", "1");
        param.put("deparment", "");
        param.put("type", "0");
        param.put("subcompany", "");


        param.put("tableName", "uf_pbjg");


        Map<String, Object> result = basicsetService.getDepartSchedule(param);
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);
        apidatas.put("data", result);
        // fastjson serializes the whole envelope, so the service result shows up nested under data
        // in the printed string.
        String success = getJsonString(apidatas);
        System.out.println(success);
    }

    @Test
    public void test3() throws Exception {
        User user = new User(1);

        WorkRulesService basicsetService = ServiceUtil.getService(WorkRulesServiceImpl.class, user);
        Map<String, Object> param = Maps.newHashMap();

        param.put("resourceIds", "36,56");
        param.put("bcxx", "8");
        param.put("date", "2024-06-15,2024-06-14,2024-06-13,2024-06-12");


        basicsetService.saveCalendarWork(param);


    }


    /**
     * 把对象转换为json格式
     */
    public String getJsonString(Object apidatas) throws JsonProcessingException {
        return JSONObject.toJSONString(apidatas);
    }
}
