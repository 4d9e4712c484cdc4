/*
 * Builds the missing-clock-in attendance item for an analysis day. forgetClockInAllDays returns a
 * fixed single entry with the system missing-clock-in key and a duration of 1, and it ignores its
 * params. forgetClockIn derives the work-for category from the class's bdlx, adds it and the
 * system key to the caller's params, and looks up a matching item through ForGetClockItemCmd.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.ForGetClockItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.SystemItemEnum;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class ForgetClockInServiceImpl extends Service implements ForgetClockInService {
    private static final Logger log = LoggerFactory.getLogger(ForgetClockInServiceImpl.class);

    @Override
    public List<Map<String, Object>> forgetClockInAllDays(Map<String, Object> params) {
        Map<String,Object> forgetParam = Maps.newHashMap();
        forgetParam.put("item",SystemItemEnum.MISSING_CLOCK_IN.getKey());
        // A missing clock-in counts as one occurrence, not as minutes.
        forgetParam.put("itemduration",1);
        List<Map<String, Object>> resultList = Lists.newArrayList();
        resultList.add(forgetParam);
        return resultList;
    }

    @Override
    public List<Map<String, Object>> forgetClockIn(Map<String, Object> params) {
        Map<String, Object> classInfo = (Map<String, Object>) params.get("classInfo");
        String bdlx = Util.null2String(classInfo.get("bdlx"));
        String workFor = Utils.getWorkFor(bdlx);
        // These puts change the caller's params map, which ForGetClockItemCmd then reads.
        params.put("workfor",workFor);
        params.put("key", SystemItemEnum.MISSING_CLOCK_IN.getKey());
        Map<String, Object> result = commandExecutor.execute(new ForGetClockItemCmd(params));
        List<Map<String, Object>> resultList = Lists.newArrayList();
        List<Map<String, Object>> forgerAttendanceItems = (List<Map<String, Object>>) result.get("attendanceItems");
        // If no item is found the list comes back empty. If several are found, only the key of the
        // first one is used.
        if (forgerAttendanceItems.size() > 0) {
            Map<String, Object> forgetParam = Maps.newHashMap();
            forgetParam.put("item",forgerAttendanceItems.get(0).get("key"));
            forgetParam.put("itemduration",1);
            // The MISSE_CARD tag is what lets evectionByTime skip this entry instead of offsetting
            // it.
            forgetParam.put("itemType",AttendanceItemTypeEnum.MISSE_CARD);
            resultList.add(forgetParam);
        }
        return resultList;
    }


}
