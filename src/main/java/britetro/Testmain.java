/*
 * Shows in a plain main method how schedule rows are filtered by a map from id to dates. Rows
 * whose id has no entry are removed in place, and each remaining row gets an effectTime holding
 * the comma-separated dates for its id.
 */
package britetro;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.general.Util;

public class Testmain {
    public static void main(String[] args) {
        List<Map<String, Object>> schedulingList = Lists.newArrayList();
        schedulingList.add(new HashMap<String, Object>() {{
            put("bcrq", "2023-11-12");
            put("pbtj", "0");
            put("pbrq", "2023-11-12");
            put("pbsj", "10:00");
            put("sfkt", "1");
            put("id", "1");
        }});

        schedulingList.add(new HashMap<String, Object>() {{
            put("bcrq", "2023-11-12");
            put("pbtj", "1");
            put("pbrq", "2023-11-12");
            put("pbsj", "11:00");
            put("sfkt", "1");
            put("id", "2");
        }});

        schedulingList.add(new HashMap<String, Object>() {{
            put("bcrq", "2023-11-12");
            put("pbtj", "2");
            put("pbrq", "2023-11-12");
            put("pbsj", "11:30");
            put("id", "3");
        }});

        schedulingList.add(new HashMap<String, Object>() {{
            put("bcrq", "2023-11-13");
            put("pbtj", "0");
            put("pbrq", "2023-11-13");
            put("pbsj", "11:00");
            put("id", "4");
        }});

        schedulingList.add(new HashMap<String, Object>() {{
            put("bcrq", "2023-11-14");
            put("pbtj", "0");
            put("pbrq", "2023-11-14");
            put("pbsj", "12:00");
            put("id", "5");
        }});



        Map<String, Object> userIdMap = Maps.newHashMap();

        userIdMap.put("1", "2023-11-13,2023-11-14");
        userIdMap.put("3", "2023-11-15,2023-11-18");
        userIdMap.put("6", "2023-11-16,2023-11-20");
        userIdMap.put("5", "2023-11-16,2023-11-20");


        // Removing inside an index loop needs the i-- below so the element that shifts into slot i
        // is not skipped. With ids 1 to 5 and map keys 1, 3, 5 and 6, ids 2 and 4 are dropped and
        // ids 1, 3 and 5 remain.
        for(int i = 0;i < schedulingList.size();i++){
            Map<String, Object> map = schedulingList.get(i);
            String id = Util.null2String(map.get("id"));
            if(userIdMap.get(id) == null){
                schedulingList.remove(i);
                i--;
            }else{
                // The date string is stored as is, so id 3 gets effectTime 2023-11-15,2023-11-18.
                // Key 6 matches no row and has no effect.
                map.put("effectTime", userIdMap.get(id));
            }
        }

        System.out.println(schedulingList);

    }
}
