/*
 * Picks, for one scheduled date, the class from a candidate team's class list that best fits the
 * employee's punches. punchMatchShift narrows the punches to this employee, to one day either side
 * of bcrq, and to punches not already claimed by other analysed dates. It then runs
 * GetClockInPointCmd against each candidate class and scores the resulting points. The best
 * class's segments and points are returned along with bcrq.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.GetScheduleResultListCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.GetClockInPointCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.ShiftService;
import com.engine.jucailinkq.attendance.enums.ClockPointEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 候选班组按打卡匹配班次
 */
public class ShiftServiceImpl extends Service implements ShiftService {
    private static final Logger log = LoggerFactory.getLogger(ShiftServiceImpl.class);

    /**
     * @param userId          人员id
     * @param clockInTime     候选班组的排班结果
     * @param userClockInfo   打卡记录
     * @param clockInTimeMap  已分析日期的打卡记录 日期->{j1..c8}
     * @return bcData 匹配到的班次班段，bcrq 排班日期，clockInTimeData 该班次的打卡点
     */
    @Override
    public Map<String, Object> punchMatchShift(String userId, Map<String, Object> clockInTime, List<Map<String, Object>> userClockInfo, Map<String, Map<String, Object>> clockInTimeMap) {
        String bcrq = Util.null2String(clockInTime.get("bcrq"));
        // Only the part before the first '-' of hxbz is used as the candidate team id.
        String hxbz = Util.null2String(clockInTime.get("hxbz")).split("-")[0];
        //已被其他日期使用的打卡不再参与匹配
        List<String> usedClockTimes = Lists.newArrayList();
        if (clockInTimeMap != null) {
            // Every value of every per-date map counts as a used punch and is compared as text
            // with "signdate signtime".
            clockInTimeMap.values().stream().filter(e -> e != null).map(Map::values).flatMap(Collection::stream)
                    .forEach(e -> usedClockTimes.add(Util.null2String(e)));
        }
        // Dates are compared as strings, so signdate and DateUtil's results must share a sortable
        // format; the window runs from bcrq minus one day to bcrq plus one day inclusive.
        List<Map<String, Object>> clockInTimeList = userClockInfo == null ? Lists.newArrayList() : userClockInfo.stream().filter(e ->
                userId.equals(Util.null2String(e.get("userid")))
                        && Util.null2String(e.get("signdate")).compareTo(DateUtil.beforeDay(bcrq, 1)) >= 0
                        && Util.null2String(e.get("signdate")).compareTo(DateUtil.AfterDay(bcrq, 1)) <= 0
                        && !usedClockTimes.contains(e.get("signdate") + " " + e.get("signtime"))).collect(Collectors.toList());

        String sql = "select bcxx from uf_jcl_kq_hxbz where id=?";
        // bcxx holds comma-separated class ids; an empty value splits into one empty id, which is
        // skipped.
        String bcxxIds = Util.null2String(DbTools.getSqlToMap(sql, hxbz).get("bcxx"));
        sql = GetScheduleResultListCmd.CLASS_SQL + " where a.id=? order by b.gsrq,b.kssj";
        List<Map<String, Object>> bcData = Lists.newArrayList();
        List<ClockPointDTO> clockInTimeData = null;
        int maxMatched = -1, minDeviation = Integer.MAX_VALUE;
        //打卡点匹配上且不迟到早退最多的班次，相同时取打卡与卡点偏差分钟数最少的班次（漏卡按一天计）
        for (String bcxx : bcxxIds.split(",")) {
            List<Map<String, Object>> classList = "".equals(bcxx) ? Lists.newArrayList() : DbTools.getSqlToList(sql, bcxx);
            if (classList.size() == 0) {
                continue;
            }
            for (Map<String, Object> classMap : classList) {
                // Each segment takes the day's rqlx and sfxx from the schedule entry before points
                // are built.
                classMap.put("rqlx", clockInTime.get("rqlx"));
                classMap.put("sfxx", clockInTime.get("sfxx"));
            }
            Map<String, Object> pointParam = Maps.newHashMap();
            pointParam.put("analysisDate", bcrq);
            // GetClockInPointCmd receives copies of the segment maps, so its changes do not reach
            // classList, which is what gets returned as bcData.
            pointParam.put("scheduleResult", classList.stream().map(e -> (Map<String, Object>) Maps.newHashMap(e)).collect(Collectors.toList()));
            pointParam.put("clockInTimeList", clockInTimeList);
            pointParam.put("askForLeaveAndEvctionSchedule", Lists.newArrayList());
            List<ClockPointDTO> points = (List<ClockPointDTO>) commandExecutor.execute(new GetClockInPointCmd(pointParam)).get("clcokInPointList");
            // A point counts as matched when its punch equals the class time, when a START punch
            // comes before the class time, or when an END punch comes after it.
            int matched = (int) points.stream().filter(e -> ClockPointEnum.EQUAL == e.getTimeType()
                    || (ClockPointEnum.START == e.getPointType() && ClockPointEnum.BEFORE == e.getTimeType())
                    || (ClockPointEnum.END == e.getPointType() && ClockPointEnum.AFTER == e.getTimeType())).count();
            // Deviation sums absolute minutes between class time and punch; a point without a
            // punch adds 1440.
            int deviation = points.stream().mapToInt(e -> e.getClockTime() == null ? 24 * 60 : Math.abs(DateUtil.getBetWeenMinutes(e.getClassTime(),
                    e.getClockTime().get("signdate") + " " + e.getClockTime().get("signtime")))).sum();
            // Example: class A with 2 matched and 10 minutes of deviation beats class B with 2
            // matched and 1445; on a full tie the earlier class stays. maxMatched starts at -1, so
            // the first class that loads always takes the lead; if none loads, bcData stays empty
            // and clockInTimeData null.
            if (matched > maxMatched || (matched == maxMatched && deviation < minDeviation)) {
                maxMatched = matched;
                minDeviation = deviation;
                bcData = classList;
                clockInTimeData = points;
            }
        }
        log.debug("punchMatchShift userId:{},bcrq:{},bcData:{}", userId, bcrq, bcData);
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("bcData", bcData);
        resultMap.put("bcrq", bcrq);
        resultMap.put("clockInTimeData", clockInTimeData);
        return resultMap;
    }
}
