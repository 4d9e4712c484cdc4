/*
 * Selects which punch records belong to one employee's attendance day. execute takes the day's
 * schedule segments and keeps the working segments that need a start or end punch. From these it
 * builds a time window running from the earliest start-punch allowance to the latest end-punch
 * allowance. When that window opens before midnight of the day, the last punch already recorded in
 * the earlier day's attendance result pushes the window's start past it. Punches inside the window
 * are returned under resultList; when there are no usable segments, the punches grouped under the
 * day and the next day are returned instead.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class GetClockInTimeListCmd extends AbstractCommonCommand<Map<String, Object>> {
    
    private static final Logger log = LoggerFactory.getLogger(GetClockInTimeListCmd.class);
    
    /**
     * params must carry date, clockInTimeList, schedulingResultCollect, clockInTimeMap,
     * clockInTimeCollect and userId; schedulingResultCollect and clockInTimeCollect are
     * dereferenced directly, so they must be non-null when reached.
     */
    public GetClockInTimeListCmd(Map<String, Object> params) {
        this.params = params;
    }
    
    @Override
    public BizLogContext getLogContext() {
        return null;
    }
    
    @Override
    @SuppressWarnings("Duplicates")
    public Map<String, Object> execute(CommandContext commandContext) {
        String needGetDate = Util.null2String(params.get("date"));
        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeList");
        Map<String, List<Map<String, Object>>> schedulingResultCollect = (Map<String, List<Map<String, Object>>>)params.get("schedulingResultCollect");
        Map<String, Map<String, Object>> clockInTimeMap = (Map<String, Map<String, Object>>) params.get("clockInTimeMap");
        // Segments are keyed by date string; a missing key yields null, which is handled below as
        // a day with no schedule.
        List<Map<String, Object>> needGetDateScheduling = schedulingResultCollect.get(needGetDate);
        Map<String, List<Map<String, Object>>> collect = (Map<String, List<Map<String, Object>>>) params.get("clockInTimeCollect");
        String userId = Util.null2String(params.get("userId"));
        // With no punches there is nothing to filter, so an empty resultList is returned before
        // any window is computed.
        if (clockInTimeList == null || clockInTimeList.size() == 0) {
            Map<String, Object> resultMap = Maps.newHashMap();
            resultMap.put("resultList", Lists.newArrayList());
            return resultMap;
        }
        // Without a schedule there is no window, so the punches grouped under this date, followed
        // by those under the next day, are returned unfiltered.
        if(needGetDateScheduling == null || needGetDateScheduling.size() == 0) {
            List<Map<String, Object>> effectiveclockInTimeList = Lists.newArrayList();
            if (collect.get(needGetDate) != null) {
                effectiveclockInTimeList.addAll(collect.get(needGetDate));
            }
            if (collect.get(DateUtil.AfterDay(needGetDate, 1L)) != null) {
                effectiveclockInTimeList.addAll(collect.get(DateUtil.AfterDay(needGetDate, 1L)));
            }
            Map<String, Object> resultMap = Maps.newHashMap();
            resultMap.put("resultList", effectiveclockInTimeList);
            return resultMap;
        }
        
        // Rest, meal and combined rest-and-meal segments never bound the window, and neither do
        // segments that need neither a start punch (ksdk) nor an end punch (jsdk).
        List<Map<String, Object>> scheduleList = needGetDateScheduling.stream().filter(e -> {
            if (ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")) ||
                    ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx")) ||
                    ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx"))) {
                return false;
            }
            if (!CheckBoxEnum.CHECKED.getKey().equals(e.get("ksdk")) &&
                    !CheckBoxEnum.CHECKED.getKey().equals(e.get("jsdk"))) {
                return false;
            }
            return true;
        }).collect(Collectors.toList());
        
        // Same fallback as above, for when every segment was filtered out.
        if (scheduleList == null || scheduleList.size() == 0) {
            List<Map<String, Object>> effectiveclockInTimeList = Lists.newArrayList();
            if (collect.get(needGetDate) != null) {
                effectiveclockInTimeList.addAll(collect.get(needGetDate));
            }
            if (collect.get(DateUtil.AfterDay(needGetDate, 1L)) != null) {
                effectiveclockInTimeList.addAll(collect.get(DateUtil.AfterDay(needGetDate, 1L)));
            }
            Map<String, Object> resultMap = Maps.newHashMap();
            resultMap.put("resultList", effectiveclockInTimeList);
            return resultMap;
        }
        //今天第一个上班打卡扫码和最后那个班下班打卡扫码
        Map<String, Object> firstKsdkSchedule = null;
        Map<String, Object> lastKsdkSchedule = null;
        // The forward scan finds the first kept segment needing a start punch, and the backward
        // scan finds the last needing an end punch; either may stay null, e.g. when the only kept
        // segment needs just an end punch.
        for (int i = 0; i < scheduleList.size(); i++) {
            if (CheckBoxEnum.CHECKED.getKey().equals(scheduleList.get(i).get("ksdk"))) {
                firstKsdkSchedule = scheduleList.get(i);
                break;
            }
        }
        for (int j = scheduleList.size() - 1; j >= 0; j--) {
            if (CheckBoxEnum.CHECKED.getKey().equals(scheduleList.get(j).get("jsdk"))) {
                lastKsdkSchedule = scheduleList.get(j);
                break;
            }
        }
        String earliestTime = "";
        if (firstKsdkSchedule != null) {
            earliestTime = Utils.getkssjEarliestTime(firstKsdkSchedule, needGetDate);
        }
        // The unfiltered first segment may open earlier than the first start-punch segment, and
        // the earlier opening wins: a start-punch segment allowing punches from 08:00 and a first
        // segment opening at 07:30 give 07:30.
        String earlyTime = Utils.getkssjEarliestTime(needGetDateScheduling.get(0), needGetDate);
    
        if (earliestTime == "" || DateUtil.getTime(earliestTime).compareTo(DateUtil.getTime(earlyTime)) > 0) {
            earliestTime = earlyTime;
        }
        String lastestTime = "";
        if (lastKsdkSchedule != null) {
            lastestTime = Utils.getjssjLastestTime(lastKsdkSchedule, needGetDate);
        }
        // Mirror of the start side: the later of the last end-punch segment's latest time and the
        // unfiltered last segment's latest time becomes the upper bound.
        String lastTime = Utils.getjssjLastestTime(needGetDateScheduling.get(needGetDateScheduling.size() - 1), needGetDate);
        if (lastestTime == "" || DateUtil.getTime(lastestTime).compareTo(DateUtil.getTime(lastTime)) < 0) {
            lastestTime = lastTime;
        }
        // mark records that the lower bound was moved onto an existing punch, which later pushes
        // it one second further.
        boolean mark = false;
        //今天最早上班打卡时间和昨天最后一个班的下班打卡时间的比较
        if (DateUtil.getTime(earliestTime).compareTo(DateUtil.getTime(needGetDate + " 00:00:00")) < 0) {
            // Only a window reaching into the previous calendar day can overlap punches already
            // assigned to that day, so only then is the earlier day's result consulted.
            String earliestDate = earliestTime.split(" ")[0];
            // The caller-supplied clockInTimeMap is tried first; the attendance result table is
            // queried only when it has no row for that date.
            Map<String, Object> clockIntime = clockInTimeMap.get(earliestDate);
            if (clockIntime == null) {
                // 从出勤结果中查询该日及前一日的打卡记录
                String sql = "select rq,j1,c1,j2,c2,j3,c3,j4,c4,j5,c5,j6,c6,j7,c7,j8,c8 from uf_jcl_kq_cqjg where ygid=? and rq>=? and rq<=?";
                List<Map<String, Object>> attendanceResult =
                        DbTools.getSqlToList(sql, userId,
                                DateUtil.beforeDay(earliestDate, 1L), earliestDate);
                Map<String, List<Map<String, Object>>> attendanceCollect =
                        attendanceResult.stream().collect(Collectors.groupingBy(e -> e.get("rq").toString()));
                // The row for the window's own start date is preferred; failing that, the row of
                // the day before it is used, and if neither exists the bound stays unchanged.
                clockIntime = attendanceCollect.get(earliestDate) == null ? null : attendanceCollect.get(earliestDate).get(0);
                if (clockIntime == null) {
                    clockIntime = attendanceCollect.get(DateUtil.beforeDay(earliestDate, 1L)) == null ?
                            null : attendanceCollect.get(DateUtil.beforeDay(earliestDate, 1L)).get(0);
                }
            }
            if (clockIntime != null) {
                // Pairs are scanned from j8/c8 down to j1/c1, out before in within a pair, so the
                // first non-empty value (blank and the text NULL count as empty) is the latest
                // recorded punch; the loop stops there even if that punch does not move the bound.
                for (int i = 8; i > 0; i--) {
                    String in = Util.null2String(clockIntime.get("j" + i));
                    String out = Util.null2String(clockIntime.get("c" + i));
                    if (!"".equals(out) && !"NULL".equals(out)) {
                        // The bound only moves forward: a window opening at 23:00 of the previous
                        // day with a last recorded out punch c3 at 23:30 moves earliestTime to
                        // 23:30.
                        if(DateUtil.getTime(out).compareTo(DateUtil.getTime(earliestTime)) > 0) {
                            mark = true;
                            earliestTime = out;
                        }
                        break;
                    }
                    if (!"".equals(in) && !"NULL".equals(in)) {
                        if(DateUtil.getTime(in).compareTo(DateUtil.getTime(earliestTime)) > 0) {
                            mark = true;
                            earliestTime = in;
                        }
                        break;
                    }
                }
            }
        }
        if (mark) {
            // The filter's lower bound is inclusive, so one extra second excludes the adopted
            // punch itself, turning 23:30 into 23:30:01 in the example above.
            earliestTime = DateUtil.AfterSeconds(earliestTime, 1L);
        }
        log.debug("earliestTime :[{}],lastestTime: [{}]", earliestTime, lastestTime);
        String finalEarliestTime = earliestTime;
        String finalLastestTime = lastestTime;
        // Each punch's signdate and signtime are joined into one timestamp; an empty bound counts
        // as open, so with both bounds empty every punch passes, and otherwise both ends are
        // inclusive.
        List<Map<String, Object>> effectiveclockInTimeList = clockInTimeList.stream().filter(e -> {
            String signDate = e.get("signdate") + " " + e.get("signtime");
            
            if ("".equals(Util.null2String(finalEarliestTime)) && "".equals(Util.null2String(finalLastestTime))) {
                return true;
            }
            if ("".equals(Util.null2String(finalEarliestTime)) && !"".equals(Util.null2String(finalLastestTime))) {
                if(DateUtil.getTime(signDate).compareTo(DateUtil.getTime(finalLastestTime)) <= 0) {
                    return true;
                }
                return false;
            }
            if (!"".equals(Util.null2String(finalEarliestTime)) && "".equals(Util.null2String(finalLastestTime))) {
                if(DateUtil.getTime(signDate).compareTo(DateUtil.getTime(finalEarliestTime)) >= 0) {
                    return true;
                }
                return false;
            }
            if(DateUtil.getTime(signDate).compareTo(DateUtil.getTime(finalEarliestTime)) >= 0 &&
                    DateUtil.getTime(signDate).compareTo(DateUtil.getTime(finalLastestTime)) <= 0) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("resultList", effectiveclockInTimeList);
        return resultMap;
    }
}
