/*
 * Runs one JUnit test that asks for the first 20-row page of a month's schedule for one employee
 * and person group, through a service bound to user 1, and prints the raw result map without
 * asserting on it.
 */
package britetro;

import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.component.britetro.service.WorkRulesService;
import com.engine.jucailinkq.attendance.component.britetro.service.impl.WorkRulesServiceImpl;
import com.google.common.collect.Maps;

import java.util.Map;

import org.junit.Test;

import weaver.hrm.User;

public class TestgetDepartSchedule extends beforlog {

    /**
     * Each call asks ServiceUtil for a service bound to the given user instead of keeping one in a
     * field.
     */
    private WorkRulesService getWorkRulesService(User user) {
        return ServiceUtil.getService(WorkRulesServiceImpl.class, user);
    }

    @Test
    public void test2() throws Exception {
        Map<String, Object> param = Maps.newHashMap();
        param.put("dateTime", "2024-06");
        param.put("pageSize", "20");
        param.put("pageindex", "1");
        param.put("deparment", "");
        param.put("type", "0");
        param.put("subcompany", "");
        param.put("employeeIds", "23");
        param.put("tableName", "uf_pbjg");
        param.put("total", "61");
        param.put("psersongroup", "8");

        User user = new User(1);

        Map<String, Object> result = getWorkRulesService(user).getDepartSchedule(param);
        System.out.println(result);


    }
}
