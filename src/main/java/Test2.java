/*
 * Groups three segment maps by the text of bcxx before the first hyphen and prints every non-empty
 * group key followed by a comma.
 */
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

public class Test2 {

    public static void main(String[] args) {
        List<Map<String, Object>> schedulingList = Lists.newArrayList();
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "9.50"); // 工作时长
            put("bdlx", "0"); // 班段类型
            put("jsdk", "1"); // 结束打卡
            put("tqdkfzs", "120"); // 提前多少时间打卡
            put("sfkt", "1"); // 是否跨天
            put("dtjssj", "13:00"); // 考核结束时间
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "25"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-13:00|13:00-18:30"); // 班次时段信息
            put("sfdx", "1"); // 是否打卡
            put("dtkssj", "09:00"); // 考核开始时间
            put("thdkfzs", "120"); // 提后多少打卡
            put("ksdk", "1"); // 开始打卡
            // This second put replaces the "25" set above, since a HashMap keeps one value per
            // key; the two maps below end with an empty bcxx the same way.
            put("bcxx", "11-办公室白班");
        }});
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "9.50"); // 工作时长
            put("bdlx", "0"); // 班段类型
            put("jsdk", "1"); // 结束打卡
            put("tqdkfzs", "120"); // 提前多少时间打卡
            put("sfkt", "1"); // 是否跨天
            put("dtjssj", "13:00"); // 考核结束时间
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "25"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-13:00|13:00-18:30"); // 班次时段信息
            put("sfdx", "1"); // 是否打卡
            put("dtkssj", "09:00"); // 考核开始时间
            put("thdkfzs", "120"); // 提后多少打卡
            put("ksdk", "1"); // 开始打卡
            put("bcxx", "");
        }});
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "9.50"); // 工作时长
            put("bdlx", "0"); // 班段类型
            put("jsdk", "1"); // 结束打卡
            put("tqdkfzs", "120"); // 提前多少时间打卡
            put("sfkt", "1"); // 是否跨天
            put("dtjssj", "13:00"); // 考核结束时间
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "25"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-13:00|13:00-18:30"); // 班次时段信息
            put("sfdx", "1"); // 是否打卡
            put("dtkssj", "09:00"); // 考核开始时间
            put("thdkfzs", "120"); // 提后多少打卡
            put("ksdk", "1"); // 开始打卡
            put("bcxx", "");
        }});

        // split("-")[0] keeps the text before the first hyphen: "11-办公室白班" gives "11", and ""
        // splits to a one-element array holding "". So two groups form: "11" with one map and ""
        // with two.
        Map<String, List<Map<String, Object>>> collect = schedulingList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcxx")).split("-")[0]));

        String bcxxIds = "";

        // HashMap iteration order is not fixed, so with several non-empty keys the joined order
        // may vary.
        for (Map.Entry<String, List<Map<String,Object>>> entry : collect.entrySet()) {
            // Skipping the "" key keeps maps without a prefix from adding a bare comma.
            if (!entry.getKey().equals("")){
                bcxxIds += entry.getKey() + ",";
            }
        }

        // Prints "11," here, trailing comma included.
        System.out.println(bcxxIds);

    }

}
