/*
 * Calls AskForLeaveServiceImpl.askForLeaveByDurationTime with a hand-built parameter map and
 * prints what it returns.
 */
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.AskForLeaveServiceImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestAskForLeaveByDurationTime {

    public static void main(String[] args) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("tybcndbjlhbjs", "1"); // 同一班次内打班间隔和班间计算
        params.put("qjsc", "2.0"); // 请假时长
        List<Map<String, Object>> abnormalClockInList = Lists.newArrayList();
        // The list goes into the map before it is filled; the map holds that same list object, so
        // all three entries added below are present when the service is called.
        params.put("abnormalClockInList", abnormalClockInList);
        // Only the later two entries carry betweenMinutes, and the pointTime values are out of
        // time order: 13:00, 18:30, then 09:00.
        abnormalClockInList.add(new HashMap<String, Object>(){{
            put("item", "7");  // 请假时段
            put("itemduration", "1");  // 折合正常天数
            put("pointTime", "2023-11-15 13:00");
        }});
        abnormalClockInList.add(new HashMap<String, Object>(){{
            put("item", "11");  // 请假时段
            put("itemduration", "13.0");  // 折合正常天数
            put("betweenMinutes", "16");  // 间隔分钟
            put("pointTime", "2023-11-15 18:30");
        }});
        abnormalClockInList.add(new HashMap<String, Object>(){{
            put("item", "102");  // 请假时段
            put("itemduration", "15.0");  // 折合正常天数
            put("betweenMinutes", "60");  // 间隔分钟
            put("pointTime", "2023-11-15 09:00");
        }});
        AskForLeaveServiceImpl askForLeaveService = new AskForLeaveServiceImpl();
        System.out.println(askForLeaveService.askForLeaveByDurationTime(params));
    }
}
