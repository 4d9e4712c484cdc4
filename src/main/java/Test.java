/*
 * Runs ad hoc checks and builds test data, with no shared state between its static methods. main
 * prints a minute difference from DateUtil and a rounded-up minute count, collapses duplicate ids
 * into a set, and deletes an element while walking a list by index. getDaysBetween counts calendar
 * days between two ISO dates. testGetClockInTimeItemCmd gathers sign records and shift segments
 * into a parameter map. reassignList shows that rebinding a list parameter does not reach the
 * caller.
 */
import com.engine.jucailinkq.common.util.DateUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import weaver.general.Util;

public class Test {

    public static void main(String[] args) {

        // Both times fall on the same day, 17:17 and 22:29, which are 5 hours 12 minutes, or 312
        // minutes, apart by the clock.
        System.out.println(DateUtil.getBetWeenMinutes("2024-06-28 17:17", "2024-06-28 22:29"));
        // Converts a fractional hour to whole minutes, rounding up: 0.18 × 60 is about 10.8 in
        // double arithmetic, and Math.ceil lifts it to 11 before the int cast.
        System.out.println((int) Math.ceil(Double.valueOf("0.18") * 60));

        List<Map<String, Object>> managerList = Lists.newArrayList();
        managerList.add(new HashMap<String, Object>() {{
            put("id", "1");
        }});
        managerList.add(new HashMap<String, Object>() {{
            put("id", "2");
        }});
        managerList.add(new HashMap<String, Object>() {{
            put("id", "1");
        }});
        // The ids "1", "2", "1" reduce to the set {"1", "2"} because toSet drops duplicates; the
        // set has no guaranteed order.
        Set<String> managerIds = managerList.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toSet());

        List<String> list = Lists.newArrayList();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        // 遍历时删除元素，删除后下标回退一位
        for (int i = 0; i < list.size(); i++) {
            // Prints 1, 2, 3 and 4, each once.
            System.out.println(list.get(i));
            if ("2".equals(list.get(i))) {
                // A String argument selects remove(Object), which deletes the first equal element;
                // here that is the one at i, since an earlier "2" would already have been removed.
                list.remove(list.get(i));
                // After "2" is removed at i = 1 the list is [1, 3, 4]; i drops to 0 and the loop's
                // i++ returns it to 1, so "3" is read next instead of being skipped. The final
                // print shows [1, 3, 4].
                i--;
            }
        }
        System.out.println(list);
    }

    // 计算相对哪一天的时间差
    public static int getDaysBetween(String date1, String date2) {
        // LocalDate.parse takes ISO yyyy-MM-dd text only and throws DateTimeParseException on
        // other forms, and null input throws as well.
        LocalDate startDate = LocalDate.parse(date1);
        LocalDate endDate = LocalDate.parse(date2);

        // 计算两个日期之间的天数差
        long daysBetween = ChronoUnit.DAYS.between(startDate, endDate);

        // Gives end minus start: "2023-11-11" to "2023-11-13" yields 2 and the reverse order -2;
        // toIntExact throws ArithmeticException if the count exceeds int range.
        return Math.toIntExact(daysBetween);
    }

    public static void testGetClockInTimeItemCmd() {

        String beforeOneDayDate = DateUtil.getCurrentDateMinusDay(2);

// 考勤原始数据
        List<Map<String, Object>> dataList = Lists.newArrayList();
        // Eight records for userid 53 run from 2023-11-11 23:50 to 2023-11-13 03:17; id changes
        // from 48 to 49 at the 12:17 record.
        dataList.add(new HashMap<String, Object>() {{
            put("signtime", "23:50:00");
            put("id", "48");
            put("userid", "53");
            put("signdate", "2023-11-11");
        }});
        dataList.add(new HashMap<String, Object>() {{
            put("signtime", "01:10:00");
            put("id", "48");
            put("userid", "53");
            put("signdate", "2023-11-12");
        }});
        dataList.add(new HashMap<String, Object>() {{
            put("signtime", "01:20:00");
            put("id", "48");
            put("userid", "53");
            put("signdate", "2023-11-12");
        }});
        dataList.add(new HashMap<String, Object>() {{
            put("signtime", "09:15:00");
            put("id", "48");
            put("userid", "53");
            put("signdate", "2023-11-12");
        }});
        dataList.add(new HashMap<String, Object>() {{
            put("signtime", "12:17:00");
            put("id", "49");
            put("userid", "53");
            put("signdate", "2023-11-12");
        }});
        dataList.add(new HashMap<String, Object>() {{
            put("signtime", "18:17:00");
            put("id", "49");
            put("userid", "53");
            put("signdate", "2023-11-12");
        }});
        dataList.add(new HashMap<String, Object>() {{
            put("signtime", "01:17:00");
            put("id", "49");
            put("userid", "53");
            put("signdate", "2023-11-13");
        }});
        dataList.add(new HashMap<String, Object>() {{
            put("signtime", "03:17:00");
            put("id", "49");
            put("userid", "53");
            put("signdate", "2023-11-13");
        }});

        // groupingBy on signdate yields one record for 2023-11-11, five for 2023-11-12 and two for
        // 2023-11-13, each list in insertion order; the map's key order is not guaranteed.
        Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));

        // 排班结果
        List<Map<String, Object>> schedulingList = Lists.newArrayList();
        // Five segments share bcxx and bcsdxx. They differ in their dtkssj to dtjssj windows:
        // 01:00–09:00, 09:00–13:00, 03:00–18:00, 18:00–21:00 and 21:00–01:00, the last ending on
        // an earlier clock time than it starts. They also differ in ksdk, jsdk and the minute
        // offsets.
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "9.50"); // 工作时长
            put("bdlx", "0"); // 班段类型
            put("jsdk", "0"); // 结束打卡
            put("tqdkfzs", "120"); // 提前多少时间打卡
            put("sfkt", "1"); // 是否跨天
            put("dtjssj", "09:00"); // 考核结束时间
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "25"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-13:00|13:00-18:30"); // 班次时段信息
            put("sfdx", "0"); // 是否打卡
            put("dtkssj", "01:00"); // 考核开始时间
            put("thdkfzs", "120"); // 提后多少打卡
            put("ksdk", "1"); // 开始打卡
            put("rqlx", "11"); // 日期类型
        }});
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "9.50"); // 工作时长
            put("bdlx", "0"); // 班段类型
            put("jsdk", "1"); // 结束打卡
            put("tqdkfzs", "60"); // 提前多少时间打卡
            put("sfkt", "1"); // 是否跨天
            put("dtjssj", "13:00"); // 考核结束时间
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "25"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-13:00|13:00-18:30"); // 班次时段信息
            put("sfdx", "0"); // 是否打卡
            put("dtkssj", "09:00"); // 考核开始时间
            put("thdkfzs", "60"); // 提后多少打卡
            put("ksdk", "1"); // 开始打卡
            put("rqlx", "11"); // 日期类型
        }});
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "9.50"); // 工作时长
            put("bdlx", "0"); // 班段类型
            put("jsdk", "1"); // 结束打卡
            put("tqdkfzs", "60"); // 提前多少时间打卡
            put("sfkt", "1"); // 是否跨天
            put("dtjssj", "18:00"); // 考核结束时间
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "25"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-13:00|13:00-18:30"); // 班次时段信息
            put("sfdx", "0"); // 是否打卡
            put("dtkssj", "03:00"); // 考核开始时间
            put("thdkfzs", "60"); // 提后多少打卡
            put("ksdk", "0"); // 开始打卡
            put("rqlx", "11"); // 日期类型
        }});
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "9.50"); // 工作时长
            put("bdlx", "0"); // 班段类型
            put("jsdk", "0"); // 结束打卡
            put("tqdkfzs", "60"); // 提前多少时间打卡
            put("sfkt", "1"); // 是否跨天
            put("dtjssj", "21:00"); // 考核结束时间
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "25"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-13:00|13:00-18:30"); // 班次时段信息
            put("sfdx", "0"); // 是否打卡
            put("dtkssj", "18:00"); // 考核开始时间
            put("thdkfzs", "60"); // 提后多少打卡
            put("ksdk", "0"); // 开始打卡
            put("rqlx", "11"); // 日期类型
        }});
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "9.50"); // 工作时长
            put("bdlx", "0"); // 班段类型
            put("jsdk", "1"); // 结束打卡
            put("tqdkfzs", "60"); // 提前多少时间打卡
            put("sfkt", "1"); // 是否跨天
            put("dtjssj", "01:00"); // 考核结束时间
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "25"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-13:00|13:00-18:30"); // 班次时段信息
            put("sfdx", "0"); // 是否打卡
            put("dtkssj", "21:00"); // 考核开始时间
            put("thdkfzs", "60"); // 提后多少打卡
            put("ksdk", "0"); // 开始打卡
            put("rqlx", "11"); // 日期类型
        }});

        Map<String, List<Map<String, Object>>> schedulingResultsMap = Maps.newHashMap();
        // All three dates map to one list instance, so a change made through any key shows under
        // the others.
        schedulingResultsMap.put("2023-11-12", schedulingList);
        schedulingResultsMap.put("2023-11-13", schedulingList);
        schedulingResultsMap.put("2023-11-11", schedulingList);

        Map<String, Object> params = Maps.newHashMap();

        params.put("date", beforeOneDayDate);
        params.put("clockInTimeCollect", collect);
        params.put("schedulingResultCollect", schedulingResultsMap);

    }

    /**
     * Adds 1, 5 and 4 to the caller's list. The filtered list, [1, 4] when an empty list is
     * passed, is bound only to the local parameter, so the caller still holds all three added
     * values.
     */
    public static void reassignList(List<Integer> list) {

        list.add(1);
        list.add(5);
        list.add(4);
        list = list.stream().filter(e -> e <= 4).collect(Collectors.toList());
    }
}
