/*
 * Calls two methods of SchedulingResultsServiceImpl, obtained through ServiceUtil, with hand-built
 * maps whose values are all strings. The @Before and @After printing hooks come from beforlog in
 * the same package.
 */
package web;

import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.jucailinkq.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.google.common.collect.Maps;

import java.util.Map;

import org.junit.Test;

public class TestSchedulingResultsAction extends beforlog {

    @Test
    public void test1() {
        // The service comes from ServiceUtil rather than being constructed directly.
        SchedulingResultsService basicsetService = ServiceUtil.getService(SchedulingResultsServiceImpl.class);
        Map<String, Object> params = Maps.newHashMap();
        params.put("type", "1");
        params.put("startDate","2024-07-06");
        params.put("endDate","2024-07-09");
        params.put("pbdxry","31");
        params.put("pbtj","0");
        // Nothing is asserted, so this test passes unless deleteBatchSchedule throws.
        basicsetService.deleteBatchSchedule(params);
    }

    @Test
    public void testquery() {
        SchedulingResultsService basicsetService = ServiceUtil.getService(SchedulingResultsServiceImpl.class);
        Map<String, Object> params = Maps.newHashMap();
        params.put("tableName", "uf_pbjg");
        params.put("startDate", "2024-07-01");
        params.put("endDate", "2024-07-01");
        params.put("pblx", "0");
        params.put("pbdx", "31");
        params.put("current","1");
        params.put("pageSize","10");
        params.put("recurrence","1");
        // The query result is discarded, so the test only shows that queryDataTable runs without
        // an exception for these parameters.
        basicsetService.queryDataTable(params);
    }

}
