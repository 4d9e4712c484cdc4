/*
 * Holds exploratory JUnit tests around leave handling. One asks AskForLeaveService for a rest-day
 * interval and prints it, and one runs AskForLeaveWorkFlowSubmitAction on an empty RequestInfo.
 * The third shows that Collectors.toMap keeps the same map objects held in the list. Setup and
 * teardown printing come from this package's beforlog.
 */
package workflow;

import com.engine.common.util.ServiceUtil;
import com.engine.cube.service.ModeImpExpService;
import com.engine.cube.service.impl.ModeImpExpServiceImpl;
import com.engine.jucailinkq.attendance.workflow.action.askforleave.AskForLeaveWorkFlowSubmitAction;
import com.engine.jucailinkq.attendance.workflow.service.AskForLeaveService;
import com.engine.jucailinkq.attendance.workflow.service.impl.AskForLeaveServiceImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import weaver.hrm.User;
import weaver.soa.workflow.request.RequestInfo;

public class Test1 extends beforlog {

    private ModeImpExpService getService(User user) {
        return ServiceUtil.getService(ModeImpExpServiceImpl.class, user);
    }




    AskForLeaveService askForLeaveService = ServiceUtil.getService( AskForLeaveServiceImpl.class);
    @Test
    public void test1() {
        Map<String,Object> param = Maps.newHashMap();
        param.put("itemId","139");
        param.put("userId","34");
        param.put("startDate","2024-05-01");
        param.put("endDate","2024-05-28");
        // The interval is only printed; nothing is asserted.
        Map<String,Object> result = askForLeaveService.getRestDayInterval(param);
        System.out.println(result);
    }

    @Test
    public void test2(){
        String str =  "{cxqj='0', jqlx='134', cxjqj='3',  qjzz='1', kssj='09:00', jssj='18:00', szjg='1', qjry='31', sjqjlx='134', ksrq='2024-05-29', scdw='1', mtcfsdjq='1', jsrq='2024-06-06', id='42',  qjsc='7.00'}";
        String str2 = "[{cxqj='0', ksrq='2024-05-29', qtj='0',  btj='0', id='233', qjsc='1.00'}, {cxqj='0', ksrq='2024-05-30', qtj='0',  btj='0', id='233', qjsc='1.00'}, {cxqj='0', ksrq='2024-05-31', qtj='0',  btj='0', id='233', qjsc='1.00'}, {cxqj='0', ksrq='2024-06-01', qtj='0',  btj='0', id='233', qjsc='1.00'}, {cxqj='0', ksrq='2024-06-04', qtj='0',  btj='0', id='233', qjsc='1.00'}, {cxqj='0', ksrq='2024-06-05', qtj='0',  btj='0', id='233', qjsc='1.00'}, {cxqj='0', ksrq='2024-06-06', qtj='0',  btj='0', id='233', qjsc='1.00'}]";
        Gson gson = new Gson();
        Map<String,Object> param = gson.fromJson(str,Map.class);
        List<Map<String,Object>> param2 = gson.fromJson(str2,List.class);
        AskForLeaveWorkFlowSubmitAction action = new AskForLeaveWorkFlowSubmitAction();
        // execute receives a freshly constructed RequestInfo with nothing set on it here.
        action.execute(new RequestInfo());
    }



    @Test
    public void test3(){
        List<Map<String,Object>> holidayBalanceList = Lists.newArrayList();
        Map<String,Object> map = Maps.newHashMap();
        map.put("wxtc",5);
        map.put("id","102");
        holidayBalanceList.add(map);
        // Each row is keyed by its id as a string, and a duplicate id would make toMap throw
        // IllegalStateException. The values are the very map objects in the list, not copies.
        Map<String,Object> holidayBalanceMap = holidayBalanceList.stream().collect(Collectors.toMap(e -> e.get("id").toString(), e -> e));
        // Because the list element and the map value are one object, this change shows in
        // holidayBalanceMap, whose wxtc prints as 1 rather than 5.
        holidayBalanceList.get(0).put("wxtc",1);
        System.out.println(holidayBalanceMap);
    }


}
