/*
 * Builds three shift segments and two sign records for 2024-04-10, looks for and prints the first
 * segment needing clock-in that has ksdk checked, then runs GetClockInPointCmd on the same data
 * and reads the clcokInTimeData entry of its result. The selection keeps a segment only when bdlx
 * equals none of the REST_AND_DINE, REST_PERIOD and DINING_PERIOD keys of ClassSegmentTypeEnum,
 * and ksdk or jsdk equals the CheckBoxEnum.CHECKED key. The command is not given the selection's
 * output.
 */
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.GetClockInPointCmd;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TestGetClockInPoint {

    public static void main(String[] args) {
        List<Map<String, Object>> schedulingList = Lists.newArrayList();
        // Windows run 09:00–12:00 and 13:00–18:00 with bdlx "0" and "1", then 19:00–21:00 with
        // bdlx "2" and bcxx "25". The third map lacks keys the first two carry, such as fgsjd,
        // sfxx, edxss and zgzsc, so get returns null for them.
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "8"); // 工作时长
            put("bdlx", "0"); // 班段类型
            put("fgsjd", "15:10"); // 非工作时段
            put("jsdk", "0"); // 结束打卡
            put("tqdkfzs", "120"); // 提前多少时间打卡
            put("sfxx", "0"); // 是否休息
            put("edxss", "3.00"); // 额度小时数
            put("sfkt", "0"); // 是否跨天
            put("dtjssj", "12:00"); // 考核结束时间
            put("dtsfdx", "0");
            put("dtzddxfz", "30"); // 最多打卡分钟
            put("btgz", "0"); // 不通勤证
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "1"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-12:00|13:00-18:00"); // 班次时段信息
            put("sfdx", "0"); // 是否打卡
            put("dtkssj", "09:00"); // 考核开始时间
            put("dtdxhs", "5");
            put("zgzsc", "8.00");
            put("thdkfzs", ""); // 提后多少打卡
            put("ksdk", "1"); // 开始打卡
            put("rqlx", "0"); // 日期类型
        }});
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "8"); // 工作时长
            put("bdlx", "1"); // 班段类型
            put("fgsjd", "15:10"); // 非工作时段
            put("jsdk", "1"); // 结束打卡
            put("tqdkfzs", ""); // 提前多少时间打卡
            put("sfxx", "0"); // 是否休息
            put("edxss", "3.00"); // 额度小时数
            put("sfkt", "0"); // 是否跨天
            put("dtjssj", "18:00"); // 考核结束时间
            put("dtsfdx", "0");
            put("dtzddxfz", "30"); // 最多打卡分钟
            put("btgz", "0"); // 不通勤证
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "1"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-12:00|13:00-18:00"); // 班次时段信息
            put("sfdx", "0"); // 是否打卡
            put("dtkssj", "13:00"); // 考核开始时间
            put("dtdxhs", "5");
            put("zgzsc", "8.00");
            put("thdkfzs", "240"); // 提后多少打卡
            put("ksdk", "1"); // 开始打卡
            put("rqlx", "0"); // 日期类型
        }});
        schedulingList.add(new HashMap<String, Object>() {{
            put("edsc", "9.50"); // 工作时长
            put("bdlx", "2"); // 班段类型
            put("jsdk", "1"); // 结束打卡
            put("tqdkfzs", "60"); // 提前多少时间打卡
            put("sfkt", "1"); // 是否跨天
            put("dtjssj", "21:00"); // 考核结束时间
            put("zddxfz", "30"); // 最多打卡分钟
            put("bcxx", "25"); // 班次ID
            put("dxhs", "5"); // 打卡小时
            put("bcsdxx", "09:00-13:00|13:00-18:30"); // 班次时段信息
            put("sfdx", "1"); // 是否打卡
            put("dtkssj", "19:00"); // 考核开始时间
            put("thdkfzs", "120"); // 提后多少打卡
            put("ksdk", "1"); // 开始打卡
            put("rqlx", "11"); // 日期类型
        }});

        List<Map<String, Object>> dataList = Lists.newArrayList();
        // 原始表数据
        dataList.add(new HashMap<String, Object>() {{
            // 09:42 lies inside the 09:00–12:00 window and 20:46 inside 19:00–21:00; no record
            // falls in 13:00–18:00.
            put("signtime", "09:42:00");
            put("id", "48");
            put("userid", "81");
            put("signdate", "2024-04-10");
        }});
        dataList.add(new HashMap<String, Object>() {{
            put("signtime", "20:46:00");
            put("id", "48");
            put("userid", "81");
            put("signdate", "2024-04-10");
        }});

        Map<String, Object> param = Maps.newHashMap();

        List<Map<String, Object>> askForLeaveAndEvctionSchedule = Lists.newArrayList();

        param.put("analysisDate", "2024-04-10");
        // The filter below builds a new list and leaves schedulingList unchanged, so the command
        // gets all three segments.
        param.put("scheduleResult", schedulingList);
        param.put("clockInTimeList", dataList);
        param.put("askForLeaveAndEvctionSchedule", askForLeaveAndEvctionSchedule);


        // The filtered list keeps schedulingList order, so the first match found below is the
        // earliest qualifying segment as inserted.
        List<Map<String, Object>> needClockInList = schedulingList.stream().filter((e) -> {
            // 排除休息/就餐的班段
            if (!ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")) &&
                    !ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx")) &&
                    !ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx"))
                    &&
                    // 需要开始打卡/结束打卡的就放到这里去了。
                    (CheckBoxEnum.CHECKED.getKey().equals(e.get("ksdk")) || CheckBoxEnum.CHECKED.getKey().equals(e.get("jsdk")))
            ) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        // 筛选开始打卡的位置
        Map<String, Object> firstKsdkSchedule = null;
        // Stops at the first segment whose ksdk matches; when none does, firstKsdkSchedule stays
        // null.
        for (int i = 0; i < needClockInList.size(); i++) {
            if (CheckBoxEnum.CHECKED.getKey().equals(needClockInList.get(i).get("ksdk"))) {
                // 开始打卡的第一条
                firstKsdkSchedule = needClockInList.get(i);
                // A found segment prints twice, here and after the loop; when none is found, only
                // the later line prints, showing null.
                System.out.println(firstKsdkSchedule);
                break;
            }
        }
        System.out.println(firstKsdkSchedule);


        // The generic cast is unchecked because of erasure, so a wrong element type fails only
        // where elements are later used. If the result lacks the exact key clcokInTimeData,
        // collect is null.
        List<Map<String, Map<String, Object>>> collect = (List<Map<String, Map<String, Object>>>) new GetClockInPointCmd(param).execute(null).get("clcokInTimeData");

    }

}
