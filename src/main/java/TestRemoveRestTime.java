/*
 * Runs Utils.removeRestTime and Utils.getIntersectionTime over a 10:59 to 18:00 span on one date
 * against four scheduling segment maps. It prints both results next to DateUtil.getBetWeenMinutes
 * for 10:29 to 18:00, so the figures can be compared by eye.
 */
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestRemoveRestTime {
    public static void main(String[] args) {
        // Segments are added out of time order and overlap: 09:00-12:00, 11:00-18:00, 12:00-13:00
        // and 13:00-18:00, with bdlx values 0, 8, 1 and 0.
        List<Map<String, Object>> schedulingList = Lists.newArrayList();
        schedulingList.add(new HashMap<String, Object>() {
            {
                put("edsc", "8");
                put("bdlx", "0");
                put("jsdk", "0");
                put("tqdkfzs", "60");
                put("sfkt", "0");
                put("dtjssj", "12:00");
                put("zddxfz", "30");
                put("bcxx", "25");
                put("dxhs", "5");
                put("bcsdxx", "09:00-12:00|13:00-18:00");
                put("sfdx", "0");
                put("dtkssj", "09:00");
                put("thdkfzs", "");
                put("ksdk", "1");
                put("rqlx", "11");
            }
        });
        // This segment spans the whole afternoon and covers parts of the other three, so the
        // called methods see overlapping intervals.
        schedulingList.add(new HashMap<String, Object>() {
            {
                put("edsc", "9.50");
                put("bdlx", "8");
                put("jsdk", "1");
                put("tqdkfzs", "120");
                put("sfkt", "0");
                put("dtjssj", "18:00");
                put("zddxfz", "30");
                put("bcxx", "25");
                put("dxhs", "5");
                put("bcsdxx", "09:00-13:00|13:00-18:30");
                put("sfdx", "0");
                put("dtkssj", "11:00");
                put("thdkfzs", "120");
                put("ksdk", "0");
                put("rqlx", "11");
            }
        });
        schedulingList.add(new HashMap<String, Object>() {
            {
                put("edsc", "9.50");
                put("bdlx", "1");
                put("jsdk", "1");
                put("tqdkfzs", "120");
                put("sfkt", "0");
                put("dtjssj", "13:00");
                put("zddxfz", "30");
                put("bcxx", "25");
                put("dxhs", "5");
                put("bcsdxx", "09:00-13:00|13:00-18:30");
                put("sfdx", "0");
                put("dtkssj", "12:00");
                put("thdkfzs", "120");
                put("ksdk", "0");
                put("rqlx", "11");
            }
        });
        schedulingList.add(new HashMap<String, Object>() {
            {
                put("edsc", "8");
                put("bdlx", "0");
                put("jsdk", "1");
                put("tqdkfzs", "300");
                put("sfkt", "1");
                put("dtjssj", "18:00");
                put("zddxfz", "30");
                put("bcxx", "25");
                put("dxhs", "5");
                put("bcsdxx", "09:00-13:00|13:00-18:30");
                put("sfdx", "0");
                put("dtkssj", "13:00");
                put("thdkfzs", "");
                put("ksdk", "0");
                put("rqlx", "11");
            }
        });
        // The span starts at 10:59, inside the 09:00-12:00 segment and one minute before the 11:00
        // segment begins.
        int between = Utils.removeRestTime("2023-12-06 10:59:00", "2023-12-06 18:00:00", schedulingList, "2023-12-06");
        // This uses 10:29 instead of 10:59, so its span is 451 clock minutes, 30 more than the 421
        // between 10:59 and 18:00.
        int betweenTime = DateUtil.getBetWeenMinutes("2023-12-06 10:29:00", "2023-12-06 18:00:00");

        // The leave window is 11:00 to 18:00, written without seconds, and starts one minute
        // inside the span passed beside it.
        Map<String,Object> leaveMap = Maps.newHashMap();
        leaveMap.put("kssj","2023-12-06 11:00");
        leaveMap.put("jssj","2023-12-06 18:00");
        int intersectionTime = Utils.getIntersectionTime("2023-12-06 10:59:00", "2023-12-06 18:00:00",leaveMap, schedulingList, "2023-12-06");

        // Printed in call order: the removeRestTime result, the raw minute difference, then the
        // intersection result.
        System.out.println(between);
        System.out.println(betweenTime);
        System.out.println(intersectionTime);
    }


}
