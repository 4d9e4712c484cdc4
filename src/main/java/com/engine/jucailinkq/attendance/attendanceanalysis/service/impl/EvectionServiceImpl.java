/*
 * Offsets a day's attendance anomalies against one business-trip record, in one of two ways.
 * evectionByTime works from the trip's start and end times. evectionByDurationTime works from a
 * trip length given in hours. Both keep only anomalies whose work-for category (Utils.getWorkFor
 * of bdlx) appears in zysd, or any anomaly when zysd holds the all-time key. Both return a map
 * with the anomalies still left under "abnormalClockInList" and the cleared ones under
 * "offsetEvectionAnomaly". getEvection hands its params to GetEvectionCmd.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.GetEvectionCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.EvectionService;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

public class EvectionServiceImpl extends Service implements EvectionService {

    @Override
    public Map<String, Object> evectionByTime(Map<String, Object> param) {
        // This list is the caller's own list, and it is changed in place: itemduration is
        // overwritten and the offset entries are removed, so the caller sees both changes.
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        String kssj = Util.null2String(param.get("kssj"));
        String jssj = Util.null2String(param.get("jssj"));
        String zysd = Util.null2String(param.get("zysd"));
        String analysisDate = Util.null2String(param.get("analysisDate"));

        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");
        List<Map<String, Object>> offsetEvectionAnomaly = Lists.newArrayList();

        for (int i = 0; i < abnormalClockInList.size(); i++) {
            String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) abnormalClockInList.get(i).get("itemType");
            String classStartTime = Util.null2String(abnormalClockInList.get(i).get("classStartTime"));
            String classEndTime = Util.null2String(abnormalClockInList.get(i).get("classEndTime"));
            // zysd is tested with String.contains, so one zysd string can list several work-for
            // keys.
            if (!(zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                continue;
            }
            if(AttendanceItemTypeEnum.MISSE_CARD.equals(itemType)){
                // 忘打卡不抵扣次数等其他信息
                continue;
            }
            // The trip span goes in as a map because Utils.getIntersectionTime reads kssj and jssj
            // from it.
            Map<String,Object> leaveMap = Maps.newHashMap();
            leaveMap.put("kssj",kssj);
            leaveMap.put("jssj",jssj);
            // betweenTime is the anomaly's class window in minutes with rest time removed, and
            // intersectionTime is the part of it the trip covers. For example, with a 60-minute
            // window, a 60-minute overlap clears the anomaly, while a 20-minute overlap leaves 40
            // minutes to recharge.
            int betweenTime = Utils.removeRestTime(classStartTime, classEndTime, scheduleResult, analysisDate);
            int intersectionTime = Utils.getIntersectionTime(classStartTime,classEndTime,leaveMap,scheduleResult,analysisDate);
            if(betweenTime == intersectionTime){
                offsetEvectionAnomaly.add(abnormalClockInList.get(i));
            }else{
                String hsdw = Util.null2String(abnormalClockInList.get(i).get("hsdw"));
                // hsl must parse as a number, because Double.valueOf throws NumberFormatException
                // on an empty string.
                double hsl = Double.valueOf(Util.null2String(abnormalClockInList.get(i).get("hsl")));
                // Only the uncovered minutes are converted, through hsl and hsdw, into the item's
                // own accounting unit, and the result replaces the stored itemduration.
                double itemduration = Utils.getItemduration(hsl,hsdw,betweenTime - intersectionTime,AccountingUnitEnum.MINUTES);
                abnormalClockInList.get(i).put("itemduration",itemduration);
            }
        }
        // Removal waits until after the indexed loop so that no positions shift during iteration.
        abnormalClockInList.removeAll(offsetEvectionAnomaly);
        Map<String,Object> resultMap = Maps.newHashMap();
        resultMap.put("abnormalClockInList",abnormalClockInList);
        resultMap.put("offsetEvectionAnomaly",offsetEvectionAnomaly);
        return resultMap;
    }

    @Override
    public Map<String, Object> evectionByDurationTime(Map<String, Object> param) {
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>)param.get("abnormalClockInList");
        //检测是否包含忘打卡
        List<Map<String,Object>> forgetClockList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") == null).collect(Collectors.toList());
        // From here on the method works on a filtered copy, so the caller's list is not changed by
        // the removals below.
        abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") != null).collect(Collectors.toList());

        // The sort is ascending by betweenMinutes, and both loops walk from the end, so the
        // largest anomalies are tried first.
        abnormalClockInList = abnormalClockInList.stream().sorted(Comparator.comparing(e -> Integer.valueOf(e.get("betweenMinutes").toString()))).collect(Collectors.toList());

        // The trip hours become whole minutes, rounded up, so 1.25 h gives 75 and 1.01 h gives 61.
        // A missing ccsc gives 0, and then nothing is offset because the test below is strict.
        int ccsc = param.get("ccsc") == null?0:Double.valueOf(Math.ceil(Double.valueOf(param.get("ccsc").toString()) * 60)).intValue();
        List<Map<String, Object>> offsetEvectionAnomaly = Lists.newArrayList();
        String zysd = Util.null2String(param.get("zysd"));
        String tybcndbjlhbjs = Util.null2String(param.get("tybcndbjlhbjs"));
        // When the option is not checked, only one anomaly is cleared: the largest one strictly
        // shorter than the trip that matches zysd.
        if(!CheckBoxEnum.CHECKED.getKey().equals(tybcndbjlhbjs)){
            for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                if (ccsc > time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    offsetEvectionAnomaly.add(abnormalClockInList.get(i));
                    abnormalClockInList.remove(i);
                    break;
                }
            }
        }else{
            // When it is checked, the trip minutes are spent greedily from the largest anomaly
            // down. For example, ccsc 120 with times 30, 50 and 90 takes 90 and leaves 30. Then 50
            // fails, and 30 also fails because 30 > 30 is false.
            for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                if (ccsc > time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    ccsc -= time;
                    offsetEvectionAnomaly.add(abnormalClockInList.get(i));
                }
            }
            abnormalClockInList.removeAll(offsetEvectionAnomaly);
        }
        // The forgotten-clock entries come back unchanged but are appended last, so their original
        // order relative to the others is lost.
        abnormalClockInList.addAll(forgetClockList);
        Map<String,Object> resultMap = Maps.newHashMap();
        resultMap.put("abnormalClockInList",abnormalClockInList);
        resultMap.put("offsetEvectionAnomaly",offsetEvectionAnomaly);
        return resultMap;
    }


    @Override
    public List<Map<String, Object>> evectionByHalfDay(Map<String, Object> param) {
        return null;
    }

    @Override
    public Map<String, Object> getEvection(Map<String, Object> param) {
        return commandExecutor.execute(new GetEvectionCmd(param));
    }
}
