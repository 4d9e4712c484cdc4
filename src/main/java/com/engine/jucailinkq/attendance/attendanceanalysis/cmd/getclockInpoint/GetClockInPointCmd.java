/*
 * Works out, for one analysis date, which schedule boundaries need a punch and which clock record
 * answers each one. execute first clears punch flags where an overtime segment touches a work
 * segment, and where leave or business-trip segments cover a boundary. It then merges those
 * segments into the time-sorted schedule and collects the flagged times into needClockDateList.
 * getClockInPoint turns each flagged boundary into a classified ClockPointDTO, applies flexible
 * start, end and rest shifts, and splits neighbouring points that hold one record. The classifiers
 * read needClockDateList from a field and the flexible steps rewrite it in place, so execute must
 * fill it before getClockInPoint runs.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.attendance.enums.ClockPointEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 获取上下班打卡点
 */
public class GetClockInPointCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetClockInPointCmd.class);
    /**
     * Required punch times as date-time strings, sorted when execute sets it.
     * getStartClassTimeType and getEndClassTimeType read it for neighbour limits, and flexibleWork
     * and flexibleRestClass swap class times for elastic times in this same list object.
     */
    private List<String> needClockDateList;
    /**
     * Read by flexibleWork, which takes no date parameter; execute sets it from params before
     * anything uses it.
     */
    private String analysisDate;

    /**
     * params must hold analysisDate, scheduleResult, clockInTimeList and
     * askForLeaveAndEvctionSchedule. The three lists are read without null checks, and the
     * schedule and leave maps are changed in place.
     */
    public GetClockInPointCmd(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Supplies no business log context for this command.
     */
    @Override
    public BizLogContext getLogContext() {
        return null;
    }


    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        // Filled at the end with clcokInPointList, scheduleResult, clockInTimeList,
        // needClockDateList and askForLeaveAndEvctionScheduleList; scheduleResult and
        // needClockDateList are the adjusted versions, not the inputs.
        Map<String, Object> resultMap = Maps.newHashMap();
        //1.处理请假和出差排班更改这两个项的开始打卡点和结束打卡点以及上班下班打卡点
        //获取分析时间
        String analysisDate = Util.null2String(params.get("analysisDate"));
        // Stored before flexibleWork runs, because that method reads the field rather than a
        // parameter.
        this.analysisDate = analysisDate;
        //获取所有排班数据
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        //获取所有打卡数据
        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeList");
        // Leave and business-trip segments. Their ksdk and jsdk may be cleared below, and the same
        // maps are later appended to scheduleResult and returned.
        List<Map<String, Object>> askForLeaveAndEvctionScheduleList =
                (List<Map<String, Object>>) params.get("askForLeaveAndEvctionSchedule");
        //获取需要打卡的排班数据list
        List<Map<String, Object>> needClockInList = scheduleResult.stream().filter(
                e -> !ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")) &&
                        !ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx")) &&
                        !ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());

        // needClockInList, built just above, keeps input order and holds the same map objects as
        // scheduleResult, minus rest, rest-and-dine and dining segments. Flag changes made through
        // the sorted list below therefore show through it as well.
        log.debug("未重新计算卡点时 老的scheduleResult : [{}],askForLeaveAndEvctionScheduleList:[{}]"
                , scheduleResult, askForLeaveAndEvctionScheduleList);
        //根据加班班段调整相邻班段的打卡标识
        scheduleResult = adjustWorkOverTimeClock(scheduleResult, analysisDate);

        // adjustWorkOverTimeClock returned a new list sorted by start time; only the list is new,
        // the maps are the ones needClockInList also holds.
        log.debug("经过adjustWorkOverTimeClock 加班调整过后的 的scheduleResult: [{}]", scheduleResult);


        //处理提前上班，提前请假和出差时，只要打卡点不低于提前的提前时间以内，直接根据请假和出差来当上班打卡点
        //当提前下班，推迟上班，打卡点不超过推迟时间，结束打卡点根据实际打卡为依据来调整结束打卡点
        boolean ifStartNeedClock = false;
        // ifStartNeedClock and startNeedClockTime record the end of a leave that covers the day's
        // opening punch; ifEndNeedClock and endNeedClockTime record the start of a leave that
        // covers the closing punch. They are used only when a single required time survives,
        // further down.
        String startNeedClockTime = "";
        boolean ifEndNeedClock = false;
        String endNeedClockTime = "";
        //获取请假和出差的班段时间
        if (needClockInList.size() > 0 && askForLeaveAndEvctionScheduleList.size() > 0) {
            //获取第一个需要打卡的排班 开始时间
            String startTime = Utils.getkssjTime(needClockInList.get(0), analysisDate);
            //最后一个需要打卡
            String lastStartTime = Utils.getkssjTime(needClockInList.get(needClockInList.size() - 1), analysisDate);
            //最后一个需要打卡的排版 结束时间
            String endTime = Utils.getjssjTime(needClockInList.get(needClockInList.size() - 1), analysisDate);
            // The span runs from startTime, the first needed segment's start, to endTime, the last
            // one's end, both taken in input order. Each leave's bounds are tested against that
            // span.
            for (Map<String, Object> askForLeaveAndEvctionSchedule : askForLeaveAndEvctionScheduleList) {
                //请假和出差开始时间
                String dtkssj = Utils.getkssjTime(askForLeaveAndEvctionSchedule, analysisDate);
                //请假和出差结束时间
                String dtjssj = Utils.getjssjTime(askForLeaveAndEvctionSchedule, analysisDate);

                // A leave start at or before the span's start, or at or after its end, needs no
                // punch. Example: span 09:00 to 18:00 and leave 08:00 to 12:00; 08:00 is before
                // 09:00, so ksdk is cleared.
                if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime)) <= 0 || DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(endTime)) >= 0) {
                    //如果两者都不在打卡范围内,则将请假和出差得开始打卡和切换打卡给去掉。否则根据实际得打卡数据
                    askForLeaveAndEvctionSchedule.put("ksdk", CheckBoxEnum.UNCHECKED.getKey());
                }
                // Same rule for the leave end. With span 09:00 to 18:00 and leave 14:00 to 18:00,
                // the end equals 18:00 and jsdk is cleared.
                if (DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime)) >= 0 || DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(startTime)) <= 0) {
                    //如果两者都不在打卡范围内,则将请假和出差得开始打卡和切换打卡给去掉。否则根据实际得打卡数据
                    askForLeaveAndEvctionSchedule.put("jsdk", CheckBoxEnum.UNCHECKED.getKey());
                }

                //请假情况如下：请假时间在去上班得打卡时间之前，提前结束打卡。 推迟下班再加请假情况如下：请假结束时间在上班打卡时间之前，推迟上班打卡。
                if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime)) <= 0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime)) < 0
                        //避免推迟下班截掉了下班打卡点得情况
                        && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(startTime)) > 0) {
                    // The leave covers the opening punch and ends inside the span. Example:
                    // segments 09:00-12:00 and 13:00-18:00 with leave 08:00-12:00. The first
                    // segment has ksdk checked and ends at 12:00, not after the leave end, so
                    // startNeedClockTime becomes 12:00. The third condition keeps out a leave that
                    // ends at or before 09:00.
                    for (Map<String, Object> needClockMap : needClockInList) {
                        //开始打卡点
                        String kssj = Utils.getkssjTime(needClockMap, analysisDate);
                        //结束打卡点
                        String jssj = Utils.getjssjTime(needClockMap, analysisDate);
                        if (CheckBoxEnum.CHECKED.getKey().equals(needClockMap.get("ksdk")) &&
                                DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(jssj)) >= 0) {
                            ifStartNeedClock = true;
                            startNeedClockTime = dtjssj;
                        }
                    }

                }

                //请假情况如下：
                //         请假开始时间在下班打卡时间之后，下班打卡前就结束请假，推迟下班打卡。再加班情况如下：
                //加班开始时间小于下班打卡时间,提前下班打卡。
                if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime)) > 0
                        && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime)) >= 0 &&
                        //避免提前下班截掉得了上班打卡点得情况
                        DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(endTime)) < 0
                ) {
                    // Mirror case: the leave starts inside the span and runs to or past its end. A
                    // segment with jsdk checked that starts at or after the leave start sets
                    // endNeedClockTime to the leave start. Example: leave 14:00-19:00 does not
                    // qualify against a 13:00-18:00 segment, since 13:00 is before 14:00, but it
                    // does against a 15:00-18:00 one.
                    for (Map<String, Object> needClockMap : needClockInList) {
                        //开始打卡点
                        String kssj = Utils.getkssjTime(needClockMap, analysisDate);
                        if (CheckBoxEnum.CHECKED.getKey().equals(needClockMap.get("jsdk")) &&
                                DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(kssj)) <= 0) {
                            ifEndNeedClock = true;
                            endNeedClockTime = dtkssj;
                        }
                    }
                }
            }
        }

        // Second pass over each leave. It collects the schedule boundaries that lie within the
        // leave and rewrites their punch flags, using the leave flags as they stand after the
        // first pass.
        for (Map<String, Object> askForLeaveAndEvctionMap : askForLeaveAndEvctionScheduleList) {
            //请假和出差开始时间
            String evctiondtkssj = Utils.getkssjTime(askForLeaveAndEvctionMap, analysisDate);
            String evctionksdk = Util.null2String(askForLeaveAndEvctionMap.get("ksdk"));
            String evctiondtjssj = Utils.getjssjTime(askForLeaveAndEvctionMap, analysisDate);
            String evctionjsdk = Util.null2String(askForLeaveAndEvctionMap.get("jsdk"));

            // Entries read time&type&flag in scheduleResult order, which is sorted by start time.
            // They are split on the ampersand, so a time string must not contain one.
            List<String> lists = Lists.newArrayList();
            for (int i = 0; i < scheduleResult.size(); i++) {
                //匹配班段
                String dtkssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
                String dtjssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
                String bdlx = Util.null2String(scheduleResult.get(i).get("bdlx"));

                //开始打卡点
                if (DateUtil.getTime(evctiondtkssj).compareTo(DateUtil.getTime(dtkssj)) <= 0 && DateUtil.getTime(evctiondtjssj).compareTo(DateUtil.getTime(dtkssj)) >= 0 &&
                        //除去休息和就餐
                        !ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(bdlx)
                        && !ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(bdlx) &&
                        !ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(bdlx)

                ) {
                    // A segment start lying inside the leave, both ends inclusive, is recorded
                    // with its current ksdk; rest and dining segments are skipped.
                    lists.add(dtkssj + "&" + ClockPointEnum.START.getKey() + "&" + Util.null2String(scheduleResult.get(i).get("ksdk")));
                }
                if (DateUtil.getTime(evctiondtkssj).compareTo(DateUtil.getTime(dtjssj)) <= 0 && DateUtil.getTime(evctiondtjssj).compareTo(DateUtil.getTime(dtjssj)) >= 0 &&
                        //除去休息和就餐
                        !ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(bdlx)
                        && !ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(bdlx) &&
                        !ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(bdlx)
                ) {
                    // A segment end inside the leave is recorded the same way with its jsdk, after
                    // the start of the same segment.
                    lists.add(dtjssj + "&" + ClockPointEnum.END.getKey() + "&" + Util.null2String(scheduleResult.get(i).get("jsdk")));
                }
            }

            // Boundaries whose flag will be overwritten with the literal "0".
            List<String> newNeedClockLists = Lists.newArrayList();

            // With a single match, a segment start inside the leave is rewritten only when the
            // leave's own jsdk is checked, and a segment end only when the leave's ksdk is
            // checked. Example: with 13:00-18:00 as the only segment and leave 12:00-13:30, just
            // 13:00 matches, as a start, so its ksdk becomes "0" if the leave jsdk is checked.
            if (lists.size() == 1) {
                //只匹配到一个打卡点
                String str = lists.get(0);

                if (ClockPointEnum.START.getKey().equals(str.split("&")[1])) {
                    if (CheckBoxEnum.CHECKED.getKey().equals(evctionjsdk)) {
                        newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
                    }
                } else if (ClockPointEnum.END.getKey().equals(str.split("&")[1])) {
                    if (CheckBoxEnum.CHECKED.getKey().equals(evctionksdk)) {
                        newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
                    }
                }
            } else if (lists.size() > 1) {
                // With several matches, middle boundaries are rewritten unconditionally. The first
                // is rewritten when it is a start or the leave ksdk is checked, and the last when
                // it is an end or the leave jsdk is checked. Example: leave 08:00-18:00 over
                // 09:00-12:00 and 13:00-18:00 yields 09:00, 12:00, 13:00 and 18:00. The outer two
                // qualify by their types and the inner two as middles.
                for (int i = 0; i < lists.size(); i++) {
                    String str = lists.get(i);
                    if (i == 0) {
                        //如果是勾选
                        if (CheckBoxEnum.CHECKED.getKey().equals(evctionksdk) || ClockPointEnum.START.getKey().equals(str.split("&")[1])) {
                            newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
                        }
                    } else if (i == lists.size() - 1) {
                        if (CheckBoxEnum.CHECKED.getKey().equals(evctionjsdk) || ClockPointEnum.END.getKey().equals(str.split("&")[1])) {
                            newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
                        }
                    } else {
                        newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
                    }
                }
            }
            //重新设置打卡点的打卡标识
            for (int i = 0; i < scheduleResult.size(); i++) {
                // The rewrite matches on the exact time string. Any entry in scheduleResult whose
                // start or end equals a point's time receives that flag, rest segments included.
                String dtkssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
                String dtjssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);

                for (String newNeedClock : newNeedClockLists) {
                    if (ClockPointEnum.START.getKey().equals(newNeedClock.split("&")[1])) {
                        if (newNeedClock.split("&")[0].equals(dtkssj)) {
                            scheduleResult.get(i).put("ksdk", newNeedClock.split("&")[2]);
                        }
                    } else if (ClockPointEnum.END.getKey().equals(newNeedClock.split("&")[1])) {
                        if (newNeedClock.split("&")[0].equals(dtjssj)) {
                            scheduleResult.get(i).put("jsdk", newNeedClock.split("&")[2]);
                        }
                    }
                }
            }
        }
        //对排班线根据时间顺序,重新排列一下
        if (askForLeaveAndEvctionScheduleList.size() > 0) {
            // Leave maps join the schedule, and the list is re-sorted by start time. Every entry
            // uses the same fixed UTC+8 offset, so the order follows local time, and Stream.sorted
            // keeps entries with equal starts in their prior order.
            scheduleResult.addAll(askForLeaveAndEvctionScheduleList);
            scheduleResult = scheduleResult.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(Utils.getkssjTime(e, analysisDate)).toInstant(ZoneOffset.of("+8")).toEpochMilli()))
                    .collect(Collectors.toList());
        }

        //获取所有需要打卡的时间点（重新设置需要打卡得时间点）
        List<String> needClockDateList = Lists.newArrayList();
        // Required times are each entry's checked start and then its checked end, in schedule
        // order, leave entries included.
        for (int i = 0; i < scheduleResult.size(); i++) {
            String dtkssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
            String dtjssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
            if (CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(i).get("ksdk"))) {
                needClockDateList.add(dtkssj);
            }
            if (CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(i).get("jsdk"))) {
                needClockDateList.add(dtjssj);
            }
        }


        //只有一个需要打卡的时间点时，补充对应班段的上班或下班打卡点
        if (needClockDateList.size() == 1) {
            // When only one required time remains, a leave found in the first pass supplies the
            // missing opposite punch. The first non-leave segment containing startNeedClockTime,
            // start inclusive, gets a start punch; otherwise the first containing
            // endNeedClockTime, end inclusive, gets an end punch. The loop stops at the first
            // change.
            for (int i = 0; i < scheduleResult.size(); i++) {
                String dtkssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
                String dtjssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
                String bdlx = Util.null2String(scheduleResult.get(i).get("bdlx"));
                //如果这个打卡时间在这个班段里面  并且不是请假和出差
                if (ifStartNeedClock &&
                        DateUtil.getTime(startNeedClockTime).compareTo(DateUtil.getTime(dtkssj)) >= 0
                        && DateUtil.getTime(startNeedClockTime).compareTo(DateUtil.getTime(dtjssj)) < 0 &&
                        !ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)
                        && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx)) {
                    // tqdkfzs becomes the gap from the first schedule entry's start to this
                    // segment's start. Example: the first entry starts at 08:00 and this segment
                    // at 13:00, giving 300 minutes of early-punch allowance.
                    String firstKssj = Utils.getkssjTime(scheduleResult.get(0), analysisDate);
                    String kssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
                    scheduleResult.get(i).put("ksdk", CheckBoxEnum.CHECKED.getKey());
                    scheduleResult.get(i).put("tqdkfzs", DateUtil.getBetWeenMinutes(firstKssj, kssj));
                    //将这个时间加在第一个打卡线上
                    needClockDateList.add(0, dtkssj);
                    break;
                }

                //如果这个打卡时间在这个班段里面  并且不是请假和出差
                if (ifEndNeedClock &&
                        DateUtil.getTime(endNeedClockTime).compareTo(DateUtil.getTime(dtkssj)) > 0
                        && DateUtil.getTime(endNeedClockTime).compareTo(DateUtil.getTime(dtjssj)) <= 0 &&
                        !ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)
                        && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx)) {
                    // thdkfzs becomes the gap from this segment's end to the last entry's end. The
                    // time is appended, and the sort below moves it into place.
                    String lastjssj = Utils.getjssjTime(scheduleResult.get(scheduleResult.size() - 1), analysisDate);
                    String jssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
                    scheduleResult.get(i).put("jsdk", CheckBoxEnum.CHECKED.getKey());
                    scheduleResult.get(i).put("thdkfzs", DateUtil.getBetWeenMinutes(jssj, lastjssj));
                    //将这个时间加在最后一个打卡线上
                    needClockDateList.add(dtjssj);
                    break;
                }
            }
        }


        //然后就重新根据时间大小匹配需要卡点的点位
        needClockDateList = needClockDateList.stream().sorted(Comparator.comparing(e ->
                DateUtil.getTime(e).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        // Must be set here, before getClockInPoint, because the classifiers and flexibleWork read
        // the field. The same list object is also passed on and rewritten in place.
        this.needClockDateList = needClockDateList;
        log.info("经过重新计算卡点时 新的scheduleResult : [{}]", scheduleResult);
        //需要卡点的班段调整成弹性工作制，这样子就会改变班段的开始时间和结束时间
        //排班班段的卡点时间用来计算卡点时应该打卡的时间点
        //弹性工作制的时间用来计算当日工作时常
        //获取所有班段打卡时间
        List<ClockPointDTO> clcokInPointList = getClockInPoint(analysisDate, scheduleResult, clockInTimeList, needClockDateList);
        log.info("clcokInPointList :[{}]", clcokInPointList);
        resultMap.put("clcokInPointList", clcokInPointList);
        //要给返回scheduleResult给后面的迟到时长计算使用
        resultMap.put("scheduleResult", scheduleResult);
        resultMap.put("clockInTimeList", clockInTimeList);
        resultMap.put("needClockDateList", needClockDateList);
        resultMap.put("askForLeaveAndEvctionScheduleList", askForLeaveAndEvctionScheduleList);
        return resultMap;
    }

    //根据开始时间和结束时间获取打卡点
    public List<ClockPointDTO> getClockInPoint(String analysisDate, List<Map<String, Object>> scheduleResult,
                                               List<Map<String, Object>> clockInTimeList, List<String> needClockDateList) {
        // Builds one ClockPointDTO per checked boundary and classifies it against the nearest
        // clock records. It then shifts points for flexible work and flexible rest, and finally
        // resolves neighbouring points that hold one record.
        List<ClockPointDTO> clcokInTimeData = Lists.newArrayList();

        // An entry that produces a point needs a non-null bdlx, since toString is called on it for
        // classSegmentType.
        for (Map<String, Object> needClockIn : scheduleResult) {
            //需要打卡
            if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("ksdk")) && !ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx"))
                    && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx"))) {
                //获取打卡开始时间
                String dtkssj = Utils.getkssjTime(needClockIn, analysisDate);
                // Work-type start: the nearest records around the start are classified with the
                // start itself as the early-window base, and clockTime is whatever the lookup map
                // holds under the chosen type.
                Map<ClockPointEnum, Map<String, Object>> ksdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtkssj, clockInTimeList);
                ClockPointEnum timeType = getStartClassTimeType(needClockIn, ksdkNearestClcokInTime, dtkssj, dtkssj);
                clcokInTimeData.add(ClockPointDTO.builder().classTime(dtkssj)
                        .pointType(ClockPointEnum.START).timeType(timeType).record(true)
                        .classSegmentType(needClockIn.get("bdlx").toString()).clockTime(ksdkNearestClcokInTime.get(timeType)).build());
            }
            if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("jsdk")) && !ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx"))
                    && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx"))) {
                //获取结束打卡时间
                String dtjssj = Utils.getjssjTime(needClockIn, analysisDate);
                // Work-type end: classified with getEndClassTimeType, using the end time as its
                // late-window base.
                Map<ClockPointEnum, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtjssj, clockInTimeList);
                ClockPointEnum timeType = getEndClassTimeType(needClockIn, jsdkNearestClcokInTime, dtjssj, dtjssj);
                clcokInTimeData.add(ClockPointDTO.builder().classTime(dtjssj)
                        .pointType(ClockPointEnum.END).timeType(timeType).record(true)
                        .classSegmentType(needClockIn.get("bdlx").toString()).clockTime(jsdkNearestClcokInTime.get(timeType)).build());
            }

            //如果遇到出差签到也需要的情况
            //对于出差和请假来说，无论之前的开始打卡和结束打卡点是啥，出差和请假的时候都是开始时间点是需要下班打卡的，结束时间点是需要上班打卡的
            if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("ksdk"))
                    && (ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) || ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx")))) {
                //获取打卡开始时间
                String dtkssj = Utils.getkssjTime(needClockIn, analysisDate);
                // For leave and business trips the roles swap: work stops where the leave starts,
                // so the leave start becomes an END point, and the leave end below becomes a START
                // point.
                Map<ClockPointEnum, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtkssj, clockInTimeList);
                ClockPointEnum timeType = getEndClassTimeType(needClockIn, jsdkNearestClcokInTime, dtkssj, dtkssj);
                clcokInTimeData.add(ClockPointDTO.builder().classTime(dtkssj).pointType(ClockPointEnum.END)
                        .record(true).timeType(timeType).classSegmentType(needClockIn.get("bdlx").toString()).clockTime(jsdkNearestClcokInTime.get(timeType)).build());
            }

            if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("jsdk")) && (ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx"))
                    || ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx")))) {
                //获取打卡结束时间
                String dtjssj = Utils.getjssjTime(needClockIn, analysisDate);
                Map<ClockPointEnum, Map<String, Object>> ksdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtjssj, clockInTimeList);
                ClockPointEnum timeType = getStartClassTimeType(needClockIn, ksdkNearestClcokInTime, dtjssj, dtjssj);
                clcokInTimeData.add(ClockPointDTO.builder().classTime(dtjssj).pointType(ClockPointEnum.START).record(true)
                        .timeType(timeType).classSegmentType(needClockIn.get("bdlx").toString()).clockTime(ksdkNearestClcokInTime.get(timeType)).build());
            }
        }

        // Sorted by class time so that flexibleWork meets the opening point before the closing one
        // and the duplicate check below compares true neighbours.
        clcokInTimeData = clcokInTimeData.stream().sorted(Comparator.comparing(e ->
                DateUtil.getTime(e.getClassTime()).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());


        //如果存在允许弹性上下班的排班
        flexibleWork(clcokInTimeData, scheduleResult);
        // Flexible rest handling applies only to rest, rest-and-dine and dining segments whose
        // dtsfdx is checked.
        List<Map<String, Object>> restScheduleList = scheduleResult.stream().filter(e ->
                (ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")
                ) || ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx")
                ) || ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx")))
                        && CheckBoxEnum.CHECKED.getKey().equals(e.get("dtsfdx"))
        ).collect(Collectors.toList());
        if (restScheduleList.size() > 0) {
            flexibleRestClass(restScheduleList, clcokInTimeData, scheduleResult);
        }

        // Walks adjacent pairs. A change made to point i+1 is seen when the pair i+1 and i+2 is
        // compared, so fixes carry forward.
        if (clcokInTimeData.size() > 1) {
            for (int i = 0; i < clcokInTimeData.size() - 1; i++) {
                ClockPointDTO beforeClcokDTO = clcokInTimeData.get(i);
                ClockPointDTO afterClcokInDTO = clcokInTimeData.get(i + 1);
                Map<String, Object> beforeClcokInTimeMap = beforeClcokDTO.getClockTime();
                Map<String, Object> afterClcokInTimeMap = afterClcokInDTO.getClockTime();
                // A reference comparison: the two points hold the very same record object, not
                // merely records with equal contents.
                if (beforeClcokInTimeMap != null &&
                        beforeClcokInTimeMap == afterClcokInTimeMap) {
                    //获取班段长度
                    String beforeTime = beforeClcokDTO.getClassTime();
                    //获取弹性班段时间
                    if (beforeClcokDTO.getElasticTime() != null && !"".equals(beforeClcokDTO.getElasticTime())) {
                        beforeTime = beforeClcokDTO.getElasticTime();
                    }
                    String afterTime = afterClcokInDTO.getClassTime();
                    if (afterClcokInDTO.getElasticTime() != null && !"".equals(afterClcokInDTO.getElasticTime())) {
                        afterTime = afterClcokInDTO.getElasticTime();
                    }

                    // Both times come from elasticTime when it is set. Example: before at 12:00,
                    // after at 13:00, 60 minutes apart, midpoint 12:30. A shared punch at 12:10 is
                    // not after 12:30, so the after point gives up the record and the before point
                    // keeps it.
                    long betWeenMinutes = DateUtil.getBetWeenMinutes(beforeTime, afterTime);
                    //获取班段长度的中点
                    String middileTime = DateUtil.AfterMinutes(beforeTime, betWeenMinutes / 2);
                    String signdateTime = beforeClcokInTimeMap.get("signdate") + " " + beforeClcokInTimeMap.get("signtime");
                    //获取时间到那个上下班打卡时间更为接近
                    ClockPointDTO resetClcokDTO = null;
                    if (DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middileTime)) <= 0) {
                        resetClcokDTO = afterClcokInDTO;
                    } else if (DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middileTime)) > 0) {
                        resetClcokDTO = beforeClcokDTO;
                    }
                    String restTime = resetClcokDTO.getClassTime();
                    if (resetClcokDTO.getElasticTime() != null && !"".equals(resetClcokDTO.getElasticTime())) {
                        restTime = resetClcokDTO.getElasticTime();
                    }
                    Map<ClockPointEnum, Map<String, Object>> nearestClcokInTime = Utils.getNearestClcokInTimeCmd(restTime, clockInTimeList);
                    ClockPointEnum pointType = resetClcokDTO.getPointType();
                    ClockPointEnum timeType = resetClcokDTO.getTimeType();
                    //先寻找当前的打卡点时间是否有另外一个打卡，
                    String time = resetClcokDTO.getClassTime();
                    ClockPointEnum newtimeType = null;
                    // The reset point looks on the other side of its class time: BEFORE flips to
                    // AFTER and AFTER to BEFORE. For EQUAL or EMPTY no direction is chosen, and
                    // newtimeType stays null.
                    if (timeType.equals(ClockPointEnum.BEFORE)) {
                        newtimeType = ClockPointEnum.AFTER;

                    } else if (timeType.equals(ClockPointEnum.AFTER)) {
                        newtimeType = ClockPointEnum.BEFORE;
                    }

                    if (nearestClcokInTime.get(newtimeType) != null) {
                        Map<String, Object> newClockTimeMap = nearestClcokInTime.get(newtimeType);
                        //对这个打卡时间进行判断
                        String newClockTime = newClockTimeMap.get("signdate") + " " + newClockTimeMap.get("signtime");
                        //对这个打卡时间进行判断
                        int index = clcokInTimeData.indexOf(resetClcokDTO);
                        if (newtimeType.equals(ClockPointEnum.BEFORE)) {
                            // A BEFORE candidate must be later than the previous required time;
                            // otherwise it belongs to the earlier boundary.
                            if (!getBeforeClockTime(needClockDateList, time).equals("")) {
                                if (DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, time))) <= 0) {
                                    newClockTimeMap = null;
                                }
                            }

                            //判断重置的打卡还在不在它紧挨着的打卡班段之内
                            if (index - 1 >= 0) {
                                // The candidate also must not be the record that the point just
                                // ahead already holds.
                                ClockPointDTO resetBeforeDTO = clcokInTimeData.get(index - 1);
                                Map<String, Object> resetBeforeClcokInTimeMap = resetBeforeDTO.getClockTime();
                                //如果两个时间是一样的，那么就重置选择另外一个最近的打卡时间
                                if (newClockTimeMap == resetBeforeClcokInTimeMap) {
                                    newClockTimeMap = null;
                                }
                            }
                        } else if (newtimeType.equals(ClockPointEnum.AFTER)) {
                            // An AFTER candidate must be earlier than the next required time.
                            if (!getNextClockTime(needClockDateList, time).equals("")) {
                                if (DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, time))) >= 0) {
                                    newClockTimeMap = null;
                                }
                            }
                        }
                        //目前两个最近的打卡范围内都不存在能找到合适，
                        if (newClockTimeMap == null) {
                            //尝试另外的一个打卡点是否能够进行一个重置
                            if (resetClcokDTO == beforeClcokDTO) {
                                // Candidate rejected: the other point of the pair is tried
                                // instead, through resetClcokInTimeData.
                                resetClcokDTO = afterClcokInDTO;
                            } else if (resetClcokDTO == afterClcokInDTO) {
                                resetClcokDTO = beforeClcokDTO;
                            }
                            // If that move fails too, the code flips back and leaves the first
                            // choice with no record and EMPTY, so one point of the pair keeps the
                            // shared punch.
                            if (!resetClcokInTimeData(analysisDate, resetClcokDTO, clockInTimeList, needClockDateList, clcokInTimeData, scheduleResult)) {
                                if (resetClcokDTO == beforeClcokDTO) {
                                    resetClcokDTO = afterClcokInDTO;
                                } else if (resetClcokDTO == afterClcokInDTO) {
                                    resetClcokDTO = beforeClcokDTO;
                                }
                                if (newClockTimeMap == null) {
                                    resetClcokDTO.setTimeType(ClockPointEnum.EMPTY);
                                } else {
                                    resetClcokDTO.setTimeType(newtimeType);
                                }
                                resetClcokDTO.setClockTime(newClockTimeMap);
                            }
                        } else {
                            // Candidate kept: the reset point moves to the new record under
                            // newtimeType.
                            if (newClockTimeMap == null) {
                                resetClcokDTO.setTimeType(ClockPointEnum.EMPTY);
                            } else {
                                resetClcokDTO.setTimeType(newtimeType);
                            }
                            resetClcokDTO.setClockTime(newClockTimeMap);
                        }
                    } else {
                        //尝试另外的一个打卡点是否能够进行一个重置
                        if (resetClcokDTO == beforeClcokDTO) {
                            // There is no record on the other side at all. The same fallback
                            // applies: the first choice is cleared when the other point cannot be
                            // moved.
                            resetClcokDTO = afterClcokInDTO;
                        } else if (resetClcokDTO == afterClcokInDTO) {
                            resetClcokDTO = beforeClcokDTO;
                        }
                        if (!resetClcokInTimeData(analysisDate, resetClcokDTO, clockInTimeList, needClockDateList, clcokInTimeData, scheduleResult)) {
                            if (resetClcokDTO == beforeClcokDTO) {
                                resetClcokDTO = afterClcokInDTO;
                            } else if (resetClcokDTO == afterClcokInDTO) {
                                resetClcokDTO = beforeClcokDTO;
                            }
                            resetClcokDTO.setClockTime(null);
                            resetClcokDTO.setTimeType(ClockPointEnum.EMPTY);

                        }
                    }
                }
            }
        }

        return clcokInTimeData;
    }

    //处理打卡点位两个相同的情况
    public boolean resetClcokInTimeData(String analysisDate, ClockPointDTO resetClcokDTO, List<Map<String, Object>> clockInTimeList,
                                        List<String> needClockDateList, List<ClockPointDTO> clcokInTimeData, List<Map<String, Object>> scheduleResult) {
        // Tries to move resetClcokDTO to the nearest record on the opposite side of its time. It
        // adds the early or late allowance limit that the inline version in getClockInPoint does
        // not apply. On success it updates the point and returns true; otherwise it returns false
        // and leaves the point unchanged.
        String restTime = resetClcokDTO.getClassTime();
        if (resetClcokDTO.getElasticTime() != null && !"".equals(resetClcokDTO.getElasticTime())) {
            restTime = resetClcokDTO.getElasticTime();
        }
        Map<ClockPointEnum, Map<String, Object>> nearestClcokInTime = Utils.getNearestClcokInTimeCmd(restTime, clockInTimeList);
        ClockPointEnum pointType = resetClcokDTO.getPointType();
        ClockPointEnum timeType = resetClcokDTO.getTimeType();
        //先寻找当前的打卡点时间是否有另外一个打卡，
        String time = resetClcokDTO.getClassTime();
        ClockPointEnum newtimeType = null;
        if (timeType.equals(ClockPointEnum.BEFORE)) {
            newtimeType = ClockPointEnum.AFTER;

        } else if (timeType.equals(ClockPointEnum.AFTER)) {
            newtimeType = ClockPointEnum.BEFORE;
        }

        if (nearestClcokInTime.get(newtimeType) != null) {
            Map<String, Object> newClockTimeMap = nearestClcokInTime.get(newtimeType);
            //对这个打卡时间进行判断
            String newClockTime = newClockTimeMap.get("signdate") + " " + newClockTimeMap.get("signtime");
            //对这个打卡时间进行判断
            int index = clcokInTimeData.indexOf(resetClcokDTO);
            if (newtimeType.equals(ClockPointEnum.BEFORE)) {
                //判断当前的打卡是否是上班打卡
                if (pointType.equals(ClockPointEnum.START)) {
                    //需要根据前请打卡来的防止重置打卡点从而影响了前请打卡的计算
                    List<Map<String, Object>> needClcokIn = scheduleResult.stream().filter(e -> {
                        String dtkssj = Utils.getkssjTime(e, analysisDate);
                        if (time.equals(dtkssj)) {
                            return true;
                        } else {
                            return false;
                        }
                    }).collect(Collectors.toList());
                    // The schedule entry starting at the point's class time supplies tqdkfzs. One
                    // must exist, since get(0) is taken without a check.
                    Map<String, Object> needClockIn = needClcokIn.get(0);
                    int tqdkfzs = 60;
                    //如果排班的提前打卡分钟数为空，取与上一个打卡点的间隔，没有上一个打卡点时默认1小时
                    if (Util.null2String(needClockIn.get("tqdkfzs")).equals("") && !"".equals(getBeforeClockTime(needClockDateList, restTime))) {
                        tqdkfzs = DateUtil.getBetWeenMinutes(getBeforeClockTime(needClockDateList, restTime), restTime);
                    } else {
                        tqdkfzs = Util.null2String(needClockIn.get("tqdkfzs")).equals("") ? 60 : Integer.valueOf(needClockIn.get("tqdkfzs").toString());
                    }
                    if (DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(restTime, tqdkfzs))) < 0) {
                        newClockTimeMap = null;
                    }
                }
                // Independent of the allowance, the candidate must fall after the previous
                // required time.
                if (!getBeforeClockTime(needClockDateList, time).equals("")) {
                    if (DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, time))) <= 0) {
                        newClockTimeMap = null;
                    }
                }

                //判断重置的打卡还在不在它紧挨着的打卡班段之内
                if (index - 1 >= 0) {
                    ClockPointDTO resetBeforeDTO = clcokInTimeData.get(index - 1);
                    Map<String, Object> resetBeforeClcokInTimeMap = resetBeforeDTO.getClockTime();
                    //如果两个时间是一样的，那么就重置选择另外一个最近的打卡时间
                    if (newClockTimeMap == resetBeforeClcokInTimeMap) {
                        newClockTimeMap = null;
                    }
                }
            } else if (newtimeType.equals(ClockPointEnum.AFTER)) {
                //判断当前的打卡是否是下班打卡
                if (pointType.equals(ClockPointEnum.END)) {
                    //需要根据后请打卡来的防止重置打卡点从而影响了后请打卡的计算
                    List<Map<String, Object>> needClcokIn = scheduleResult.stream().filter(e -> {
                        String dtjssj = Utils.getjssjTime(e, analysisDate);
                        if (time.equals(dtjssj)) {
                            return true;
                        } else {
                            return false;
                        }
                    }).collect(Collectors.toList());
                    // Mirror for an END point: thdkfzs comes from the entry ending at the class
                    // time, else the gap to the next required time, else 60 minutes.
                    Map<String, Object> needClockIn = needClcokIn.get(0);
                    int thdkfzs = 60;
                    if (Util.null2String(needClockIn.get("thdkfzs")).equals("") && !"".equals(getNextClockTime(needClockDateList, restTime))) {
                        thdkfzs = DateUtil.getBetWeenMinutes(restTime, getNextClockTime(needClockDateList, restTime));
                    } else {
                        thdkfzs = Util.null2String(needClockIn.get("thdkfzs")).equals("") ? 60 : Integer.valueOf(needClockIn.get("thdkfzs").toString());
                    }
                    // A later record more than thdkfzs minutes past the elastic time is rejected.
                    if (DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(restTime, thdkfzs))) > 0) {
                        newClockTimeMap = null;
                    }
                }
                if (!getNextClockTime(needClockDateList, time).equals("")) {
                    if (DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, time))) >= 0) {
                        newClockTimeMap = null;
                    }
                }
            }
            if (newClockTimeMap != null) {
                resetClcokDTO.setTimeType(newtimeType);
                resetClcokDTO.setClockTime(newClockTimeMap);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * 处理允许弹性上下班的工作班段，根据请假、出差或实际打卡重置上下班打卡点的弹性时间
     */
    public void flexibleWork(List<ClockPointDTO> clcokInTimeData, List<Map<String, Object>> scheduleResult) {
        // clockInTimeList comes from params and the date from the analysisDate field, not from the
        // arguments.
        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeList");
        // Only WORK_TIME and EARLY_OVERTIME segments define the flexible day. sfdx, zddxfz, dxhs
        // and the opening flag are read from the first of them, the closing flag from the last.
        List<Map<String, Object>> workScheduleList = scheduleResult.stream().filter(e ->
                ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx")) ||
                        ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(e.get("bdlx"))
        ).collect(Collectors.toList());
        if (scheduleResult.size() > 0 && workScheduleList.size() > 0) {
            //获取请假和出差班段
            List<Map<String, Object>> leaveAndEvctionList = scheduleResult.stream().filter(e ->
                    ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(e.get("bdlx")) ||
                            ClassSegmentTypeEnum.EVECTION.getKey().equals(e.get("bdlx"))
            ).collect(Collectors.toList());
            //获取是否允许弹性上下班
            String sfdx = Util.null2String(workScheduleList.get(0).get("sfdx"));
            //第一个工作班段是否需要上班打卡
            String ifToWorkClock = Util.null2String(workScheduleList.get(0).get("ksdk"));
            //最后一个工作班段是否需要下班打卡
            String ifToCloseClock = Util.null2String(workScheduleList.get(workScheduleList.size() - 1).get("jsdk"));

            // When sfdx is checked, zddxfz and dxhs must hold integer text, or Integer.valueOf
            // throws NumberFormatException.
            if (workScheduleList.size() > 0 && CheckBoxEnum.CHECKED.getKey().equals(sfdx)) {
                //允许弹性上下班
                int zddxfz = Integer.valueOf(Util.null2String(workScheduleList.get(0).get("zddxfz")));
                int dxhs = Integer.valueOf(Util.null2String(workScheduleList.get(0).get("dxhs")));
                //最早的工作班段
                Map<String, Object> ksdkMap = workScheduleList.get(0);
                String kssjStart = Utils.getkssjTime(ksdkMap, analysisDate);
                //最晚的工作班段
                Map<String, Object> jsdkMap = workScheduleList.get(workScheduleList.size() - 1);
                int thdkfzs = Integer.valueOf(Util.null2String(jsdkMap.get("thdkfzs")).equals("") ? "60" : Util.null2String(jsdkMap.get("thdkfzs")));

                String jssjEnd = Utils.getjssjTime(jsdkMap, analysisDate);
                String flexibleWorkTime = "";
                String flexibleOffWorkTime = "";
                // A leave or business trip starting no later than kssjStart plus zddxfz fixes the
                // flexible start, clamped to kssjStart minus zddxfz, and the flexible end moves by
                // the same amount. Example: start 09:00, end 18:00, zddxfz 30. A leave at 08:40
                // gives 08:40 and 17:40; one at 08:00 is clamped to 08:30 and 17:30; one at 09:45
                // changes nothing.
                if (leaveAndEvctionList.size() > 0) {
                    //如果存在请假或者出差，以第一个请假或出差的开始时间确定弹性上班时间
                    Map<String, Object> leaveAndEvctionMap = leaveAndEvctionList.get(0);
                    String leaveAndEvctionkssj = Utils.getkssjTime(leaveAndEvctionMap, analysisDate);
                    String minkssjStart = DateUtil.beforeMinutes(kssjStart, zddxfz);
                    String maxkssjStart = DateUtil.AfterMinutes(kssjStart, zddxfz);

                    //当请假和出差的开始时间不晚于最晚弹性上班时间
                    if (DateUtil.getTime(leaveAndEvctionkssj).compareTo(DateUtil.getTime(maxkssjStart)) <= 0) {
                        flexibleWorkTime = leaveAndEvctionkssj;
                        if (DateUtil.getTime(leaveAndEvctionkssj).compareTo(DateUtil.getTime(minkssjStart)) < 0) {
                            flexibleWorkTime = minkssjStart;
                        }
                        // Positive when flexibleWorkTime is before kssjStart and negative when it
                        // is after; the end shifts in the same direction by the same minutes.
                        int betweenToWorkTime = DateUtil.getBetWeenMinutes(flexibleWorkTime, kssjStart);
                        flexibleOffWorkTime = jssjEnd;
                        if (betweenToWorkTime >= 0) {
                            //如果flexibleWorkTime在kssjStart之前
                            flexibleOffWorkTime = DateUtil.beforeMinutes(flexibleOffWorkTime, Math.abs(betweenToWorkTime));
                        } else if (betweenToWorkTime < 0) {
                            //如果flexibleWorkTime在kssjStart之后
                            flexibleOffWorkTime = DateUtil.AfterMinutes(flexibleOffWorkTime, Math.abs(betweenToWorkTime));
                        }
                    }
                }
                //遍历所有的打卡进行看是不是上班打卡点和下班打卡点
                for (int i = 0; i < clcokInTimeData.size(); i++) {
                    // Relies on the sorted order: the opening point is handled before the closing
                    // point, which reads the flexibleWorkTime set here.
                    ClockPointDTO clockdto = clcokInTimeData.get(i);
                    String pointTime = clockdto.getClassTime();
                    ClockPointEnum pointType = clockdto.getPointType();
                    ClockPointEnum timeType = clockdto.getTimeType();
                    // The opening point is re-classified against records around the earliest
                    // flexible start, kssjStart minus zddxfz, which also serves as the
                    // early-window base.
                    if (pointTime.equals(kssjStart) && ClockPointEnum.START.equals(pointType)) {
                        //重置上班打卡点的时间属性
                        Map<ClockPointEnum, Map<String, Object>> startNearestClcokInTime =
                                Utils.getNearestClcokInTimeCmd(DateUtil.beforeMinutes(clockdto.getClassTime(), zddxfz), clockInTimeList);
                        timeType = getStartClassTimeType(ksdkMap, startNearestClcokInTime, kssjStart, DateUtil.beforeMinutes(kssjStart, zddxfz));
                        //然后重置表示
                        clockdto.setTimeType(timeType);
                        //重置老的打卡时间
                        clockdto.setClockTime(startNearestClcokInTime.get(timeType));
                    }
                    Map<String, Object> clcokInTime = clockdto.getClockTime();
                    if (pointTime.equals(kssjStart) && ClockPointEnum.START.equals(pointType) && clcokInTime != null
                            && CheckBoxEnum.CHECKED.getKey().equals(ifToWorkClock)) {
                        //这就是上班打卡点,重置弹性上班时间
                        //如果重置班段时间为空，那么就修改当前班段的上班打卡时间
                        if ("".equals(flexibleWorkTime)) {
                            // No leave fixed the start, so the actual punch does.
                            String signTime = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
                            if (ClockPointEnum.BEFORE.equals(timeType) || ClockPointEnum.EQUAL.equals(timeType)) {
                                //上班时间往前匹配，若两者打卡状况为之前打卡或正好在最早弹性时间打卡，则判断前者与上班打卡时间的长度
                                //如果两个点位的时间差距小于等于允许弹性上下班分钟数
                                int betWeenTime = DateUtil.getBetWeenMinutes(signTime, kssjStart);
                                if (betWeenTime <= zddxfz) {
                                    betWeenTime = Double.valueOf(Utils.getItemdurationDown(dxhs,
                                            AccountingUnitEnum.MINUTES.getKey(), betWeenTime, AccountingUnitEnum.MINUTES)).intValue();
                                    flexibleWorkTime = DateUtil.beforeMinutes(kssjStart, betWeenTime);
                                    clockdto.setTimeType(ClockPointEnum.EQUAL);
                                } else if (betWeenTime > zddxfz) {
                                    flexibleWorkTime = DateUtil.beforeMinutes(kssjStart, zddxfz);
                                }
                                clockdto.setElasticTime(flexibleWorkTime);
                            } else if (ClockPointEnum.AFTER.equals(timeType)) {
                                //上班时间往后匹配
                                int betWeenTime = DateUtil.getBetWeenMinutes(kssjStart, signTime);
                                // Late punch: within zddxfz the delay is rounded with
                                // getItemduration and the point is marked EQUAL; beyond it the
                                // start is capped. Example: kssjStart 09:00, zddxfz 60 and a punch
                                // at 10:30 give 90 minutes, so flexibleWorkTime is 10:00 and the
                                // type stays AFTER.
                                if (betWeenTime <= zddxfz) {
                                    betWeenTime = Double.valueOf(Utils.getItemduration(dxhs,
                                            AccountingUnitEnum.MINUTES.getKey(), betWeenTime, AccountingUnitEnum.MINUTES)).intValue();
                                    flexibleWorkTime = DateUtil.AfterMinutes(kssjStart, betWeenTime);
                                    clockdto.setTimeType(ClockPointEnum.EQUAL);
                                } else if (betWeenTime > zddxfz) {
                                    flexibleWorkTime = DateUtil.AfterMinutes(kssjStart, zddxfz);
                                }
                                clockdto.setElasticTime(flexibleWorkTime);
                            }
                        } else {
                            clockdto.setElasticTime(flexibleWorkTime);
                        }

                        // kssjStart must be present in needClockDateList, or indexOf gives -1 and
                        // remove throws. The elastic time takes its slot, so later neighbour
                        // lookups use it.
                        int startWorkIndex = needClockDateList.indexOf(kssjStart);
                        //重置打卡时间点时间
                        needClockDateList.remove(startWorkIndex);
                        needClockDateList.add(startWorkIndex, clockdto.getElasticTime());
                    } else if (pointTime.equals(jssjEnd) && ClockPointEnum.END.equals(pointType)
                            && CheckBoxEnum.CHECKED.getKey().equals(ifToCloseClock)) {
                        //这就是下班打卡点,重置弹性下班时间
                        //如果弹性下班时间为空，则根据弹性上班时间顺延下班时间
                        if ("".equals(flexibleOffWorkTime)) {
                            // Without a leave-derived end, the end follows the flexible start by
                            // the same offset. If neither is set, the closing point is left alone.
                            if (!"".equals(flexibleWorkTime)) {
                                int betweenToWorkTime = DateUtil.getBetWeenMinutes(flexibleWorkTime, kssjStart);
                                flexibleOffWorkTime = jssjEnd;
                                if (betweenToWorkTime >= 0) {
                                    //如果flexibleWorkTime在kssjStart之前
                                    flexibleOffWorkTime = DateUtil.beforeMinutes(flexibleOffWorkTime, Math.abs(betweenToWorkTime));
                                } else if (betweenToWorkTime < 0) {
                                    //如果flexibleWorkTime在kssjStart之后
                                    flexibleOffWorkTime = DateUtil.AfterMinutes(flexibleOffWorkTime, Math.abs(betweenToWorkTime));
                                }
                            }
                        }
                        if (!"".equals(flexibleOffWorkTime)) {
                            int endWorkIndex = needClockDateList.indexOf(jssjEnd);
                            //重置打卡时间点时间
                            needClockDateList.remove(endWorkIndex);
                            needClockDateList.add(endWorkIndex, flexibleOffWorkTime);

                            // The closing point is re-classified around the flexible end, which
                            // also serves as the late-window base.
                            Map<ClockPointEnum, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(flexibleOffWorkTime, clockInTimeList);
                            ClockPointEnum newtimeType = getEndClassTimeType(jsdkMap, jsdkNearestClcokInTime, flexibleOffWorkTime, flexibleOffWorkTime);
                            clockdto.setClassTime(jssjEnd);
                            clockdto.setPointType(ClockPointEnum.END);
                            clockdto.setTimeType(newtimeType);
                            clockdto.setElasticTime(flexibleOffWorkTime);
                            clockdto.setClockTime(jsdkNearestClcokInTime.get(newtimeType));
                        }
                    }
                }
            }
        }
    }

    /**
     * For each flexible rest segment, finds the END point at the rest start and the START point at
     * the rest end. It moves the rest window by how early or late the first point was punched, up
     * to dtzddxfz, and writes the new times into the points, needClockDateList and the rest map.
     */
    public void flexibleRestClass(List<Map<String, Object>> restScheduleList, List<ClockPointDTO> clcokInTimeData, List<Map<String, Object>> scheduleResult) {
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeList");
        for (Map<String, Object> restSchedule : restScheduleList) {
            //休息排班开始打卡时间
            String dtkssj = Utils.getkssjTime(restSchedule, analysisDate);
            //休息排班结束打卡时间
            String dtjssj = Utils.getjssjTime(restSchedule, analysisDate);
            //最大弹性分钟数
            int dtzddxfz = Integer.valueOf(Util.null2String(restSchedule.get("dtzddxfz")));
            //弹性核算单位
            double dtdxhs = Utils.convertDouble(restSchedule.get("dtdxhs"));
            //找到这个两个点位
            ClockPointDTO toRestClockPointDTO = null;
            // dtzddxfz must hold integer text. Points are matched by exact class time and type; if
            // several match, the last one wins.
            ClockPointDTO endRestClockPointDTO = null;
            for (ClockPointDTO clockPointDTO : clcokInTimeData) {
                if (clockPointDTO.getClassTime().equals(dtkssj) && clockPointDTO.getPointType() == ClockPointEnum.END) {
                    toRestClockPointDTO = clockPointDTO;
                } else if (clockPointDTO.getClassTime().equals(dtjssj) && clockPointDTO.getPointType() == ClockPointEnum.START) {
                    endRestClockPointDTO = clockPointDTO;
                }
            }

            // These are the segments starting at the rest end and those ending at the rest start.
            // Their first entries supply allowance values, so both lists must be non-empty when
            // both points are found.
            List<Map<String, Object>> endRestSchedule = scheduleResult.stream().filter(e -> dtjssj.equals(
                    Utils.getkssjTime(e, analysisDate))).collect(Collectors.toList());
            List<Map<String, Object>> startRestSchedule = scheduleResult.stream().filter(e -> dtkssj.equals(
                    Utils.getjssjTime(e, analysisDate))).collect(Collectors.toList());
            //找到两个点位之后，就需要根据这两个点位的打卡情况来重置时间
            if (toRestClockPointDTO != null && endRestClockPointDTO != null) {
                String toRestClassTime = toRestClockPointDTO.getClassTime();
                String endRestClassTime = endRestClockPointDTO.getClassTime();
                // Records are looked up around the rest start minus dtzddxfz, while the late
                // window is based on the rest start plus dtzddxfz.
                Map<ClockPointEnum, Map<String, Object>> toRestNearestClcokInTime = Utils.getNearestClcokInTimeCmd(DateUtil.beforeMinutes(dtkssj, dtzddxfz), clockInTimeList);
                ClockPointEnum timeType = getEndClassTimeType(startRestSchedule.get(0), toRestNearestClcokInTime, dtkssj, DateUtil.AfterMinutes(dtkssj, dtzddxfz));
                toRestClockPointDTO.setTimeType(timeType);
                toRestClockPointDTO.setClockTime(toRestNearestClcokInTime.get(timeType));
                Map<String, Object> toRestClockTimeMap = toRestClockPointDTO.getClockTime();
                // EQUAL and EMPTY results leave the rest window unchanged.
                if (toRestClockTimeMap != null && toRestClockTimeMap.size() != 0
                        && toRestClockPointDTO.getTimeType() != ClockPointEnum.EQUAL
                        && toRestClockPointDTO.getTimeType() != ClockPointEnum.EMPTY
                ) {
                    String toRestClockTime = toRestClockTimeMap.get("signdate") + " " + toRestClockTimeMap.get("signtime");

                    int betweenMinute = 0;
                    // Early punch. Example: rest 12:00-13:00, dtzddxfz 30, and a punch at 11:20
                    // that is 40 minutes early, beyond the limit. The rest becomes 11:30-12:30 and
                    // the type stays BEFORE. Within the limit, the rounded gap moves only the rest
                    // end here; the rest start is set further down.
                    if (toRestClockPointDTO.getTimeType() == ClockPointEnum.BEFORE) {
                        betweenMinute = DateUtil.getBetWeenMinutes(toRestClockTime, toRestClassTime);
                        if (betweenMinute > dtzddxfz) {
                            //打卡时间超过最大弹性分钟
                            toRestClockPointDTO.setElasticTime(DateUtil.beforeMinutes(toRestClassTime, dtzddxfz));
                            toRestClockPointDTO.setTimeType(ClockPointEnum.BEFORE);
                            endRestClockPointDTO.setElasticTime(DateUtil.beforeMinutes(endRestClassTime, dtzddxfz));
                        } else {
                            betweenMinute = Double.valueOf(Utils.getItemdurationDown(dtdxhs,
                                    AccountingUnitEnum.MINUTES.getKey(), betweenMinute, AccountingUnitEnum.MINUTES)).intValue();
                            endRestClockPointDTO.setElasticTime(DateUtil.beforeMinutes(endRestClassTime, betweenMinute));
                        }
                    } else if (toRestClockPointDTO.getTimeType() == ClockPointEnum.AFTER) {
                        // Late punch: the rounded delay moves the rest end later. When the rounded
                        // delay exceeds dtzddxfz, both ends shift by exactly dtzddxfz and the type
                        // stays AFTER; otherwise the delay is rounded again before the shift.
                        betweenMinute = DateUtil.getBetWeenMinutes(toRestClassTime, toRestClockTime);
                        betweenMinute = Double.valueOf(Utils.getItemdurationDown(dtdxhs,
                                AccountingUnitEnum.MINUTES.getKey(), betweenMinute, AccountingUnitEnum.MINUTES)).intValue();
                        endRestClockPointDTO.setElasticTime(DateUtil.AfterMinutes(endRestClassTime, betweenMinute));

                        if (betweenMinute > dtzddxfz) {
                            //打卡时间超过最大弹性分钟
                            toRestClockPointDTO.setElasticTime(DateUtil.AfterMinutes(toRestClassTime, dtzddxfz));
                            toRestClockPointDTO.setTimeType(ClockPointEnum.AFTER);
                            endRestClockPointDTO.setElasticTime(DateUtil.AfterMinutes(endRestClassTime, dtzddxfz));
                        } else {
                            betweenMinute = Double.valueOf(Utils.getItemdurationDown(dtdxhs,
                                    AccountingUnitEnum.MINUTES.getKey(), betweenMinute, AccountingUnitEnum.MINUTES)).intValue();
                            endRestClockPointDTO.setElasticTime(DateUtil.AfterMinutes(endRestClassTime, betweenMinute));
                        }
                    }
                    // Within the limit, the rest start becomes the punch itself and is marked
                    // EQUAL; the test uses the rounded gap.
                    if (betweenMinute <= dtzddxfz) {
                        //如果打卡时间在最大弹性分钟之内
                        toRestClockPointDTO.setElasticTime(toRestClockTime);
                        toRestClockPointDTO.setTimeType(ClockPointEnum.EQUAL);
                    }
                    // Both class times must be in needClockDateList; their slots take the elastic
                    // times.
                    int toRestIndex = needClockDateList.indexOf(toRestClockPointDTO.getClassTime());
                    //重置打卡时间点时间
                    needClockDateList.remove(toRestIndex);
                    needClockDateList.add(toRestIndex, toRestClockPointDTO.getElasticTime());


                    int endRestIndex = needClockDateList.indexOf(endRestClockPointDTO.getClassTime());
                    //重置打卡时间点时间
                    needClockDateList.remove(endRestIndex);
                    needClockDateList.add(endRestIndex, endRestClockPointDTO.getElasticTime());

                    // Only the time-of-day part after the space is written back, so the
                    // scheduleResult returned by execute carries the moved rest window.
                    restSchedule.put("dtkssj", toRestClockPointDTO.getElasticTime().split(" ")[1]);
                    restSchedule.put("dtjssj", endRestClockPointDTO.getElasticTime().split(" ")[1]);
                    // The rest-end START point is re-classified around its new time, using the
                    // segment that starts at the old rest end.
                    Map<ClockPointEnum, Map<String, Object>> ksdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(endRestClockPointDTO.getElasticTime(), clockInTimeList);
                    ClockPointEnum endResttimeType = getStartClassTimeType(endRestSchedule.get(0), ksdkNearestClcokInTime, endRestClockPointDTO.getElasticTime(), endRestClockPointDTO.getElasticTime());
                    endRestClockPointDTO.setClockTime(ksdkNearestClcokInTime.get(endResttimeType));
                    endRestClockPointDTO.setTimeType(endResttimeType);
                }
            }
        }
    }


    /**
     * Picks EQUAL if the lookup holds an exact match. Otherwise it picks BEFORE if the earlier
     * record lies within tqdkfzs minutes before minelasticTime and after the previous required
     * time, else AFTER if the later record is before the next required time, else EMPTY. A dtkssj
     * absent from needClockDateList has no neighbours, so those limits drop.
     */
    public ClockPointEnum getStartClassTimeType(Map<String, Object> needClockIn, Map<ClockPointEnum, Map<String, Object>> ksdkNearestClcokInTime, String dtkssj, String minelasticTime) {
        int tqdkfzs = 60;
        // A blank tqdkfzs means the gap from the previous required time, or 60 when there is none.
        // Example: previous time 12:00 and dtkssj 13:00 give 60, so with minelasticTime 13:00 a
        // punch at 11:55 fails the window.
        if (Util.null2String(needClockIn.get("tqdkfzs")).equals("") && !"".equals(getBeforeClockTime(needClockDateList, dtkssj))) {
            tqdkfzs = DateUtil.getBetWeenMinutes(getBeforeClockTime(needClockDateList, dtkssj), dtkssj);
        } else {
            tqdkfzs = Util.null2String(needClockIn.get("tqdkfzs")).equals("") ? 60 : Integer.valueOf(needClockIn.get("tqdkfzs").toString());
        }
        ClockPointEnum timeType = ClockPointEnum.EMPTY;
        if (ksdkNearestClcokInTime.get(ClockPointEnum.EQUAL) != null) {
            //上班开始时间等于打卡时间
            timeType = ClockPointEnum.EQUAL;
        }
        if (ClockPointEnum.EMPTY.equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE) != null) {
            String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signdate") +
                    " " + ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signtime");
            //在时间之前打卡,需要看时间是在最大提前打卡时间之内,并且这个时间在上一个打卡点之后
            if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(minelasticTime, tqdkfzs))) >= 0) {
                if (getBeforeClockTime(needClockDateList, dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtkssj))) > 0) {
                    //打卡时间早于上班开始时间
                    timeType = ClockPointEnum.BEFORE;
                }
            }
        }
        if (ClockPointEnum.EMPTY.equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.AFTER) != null) {
            //当前打卡时间已经超过开始时间
            String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signdate") +
                    " " + ksdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signtime");
            //是否超出下一个打卡时间
            if (getNextClockTime(needClockDateList, dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtkssj))) < 0) {
                //以当前时间为上班时间是合适
                timeType = ClockPointEnum.AFTER;
            }
        }
        return timeType;
    }

    /**
     * Mirror of getStartClassTimeType for closing punches. EQUAL wins first, then a later record
     * at most thdkfzs past maxelasticTime and before the next required time, then an earlier
     * record after the previous required time, else EMPTY.
     */
    public ClockPointEnum getEndClassTimeType(Map<String, Object> needClockIn, Map<ClockPointEnum, Map<String, Object>> jsdkNearestClcokInTime
            , String dtjssj, String maxelasticTime) {
        int thdkfzs = 60;
        // A blank thdkfzs means the gap to the next required time, or 60 when there is none.
        if (Util.null2String(needClockIn.get("thdkfzs")).equals("") && !"".equals(getNextClockTime(needClockDateList, dtjssj))) {
            thdkfzs = DateUtil.getBetWeenMinutes(dtjssj, getNextClockTime(needClockDateList, dtjssj));
        } else {
            thdkfzs = Util.null2String(needClockIn.get("thdkfzs")).equals("") ? 60 : Integer.valueOf(needClockIn.get("thdkfzs").toString());
        }

        ClockPointEnum timeType = ClockPointEnum.EMPTY;
        if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL) != null) {
            //下班时间等于打卡时间
            timeType = ClockPointEnum.EQUAL;
        }
        if (ClockPointEnum.EMPTY.equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.AFTER) != null) {
            //打卡时间在班段结束时间之后
            String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signdate") +
                    " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signtime");
            //在时间之后打卡,需要看时间是在最大推迟打卡时间之内,并且这个时间在下一个打卡点之前
            if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(maxelasticTime, thdkfzs))) <= 0) {
                if (getNextClockTime(needClockDateList, dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtjssj))) < 0) {
                    timeType = ClockPointEnum.AFTER;
                }
            }

        }
        if (ClockPointEnum.EMPTY.equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE) != null) {
            //当前打卡时间在这个下班打卡时间之前
            String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signdate") +
                    " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signtime");
            if (getBeforeClockTime(needClockDateList, dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtjssj))) > 0) {
                //以当前时间为下班时间是合适
                timeType = ClockPointEnum.BEFORE;
            }
        }
        return timeType;
    }


    //获取后一个打卡点的时间
    public String getNextClockTime(List<String> needClockDateList, String time) {
        // Returns the entry after the first exact match of time, or an empty string when time is
        // last or absent. Index 0 doubles as the not-found mark, because a match at position i
        // stores i+1.
        int index = 0;
        for (int i = 0; i < needClockDateList.size(); i++) {
            if (needClockDateList.get(i).equals(time)) {
                index = i + 1;
                break;
            }
        }
        if (index < needClockDateList.size() && index != 0) {
            return needClockDateList.get(index);
        } else {
            return "";
        }
    }

    //获取前一个打卡点的时间
    public String getBeforeClockTime(List<String> needClockDateList, String time) {
        // Returns the entry before the first exact match, or an empty string when time is first or
        // absent.
        int index = -1;
        for (int i = 0; i < needClockDateList.size(); i++) {
            if (needClockDateList.get(i).equals(time)) {
                index = i - 1;
                break;
            }
        }
        if (index >= 0) {
            return needClockDateList.get(index);
        } else {
            return "";
        }
    }


    //根据加班班段将相邻工作班段的上下班打卡规则进行设置
    public List<Map<String, Object>> adjustWorkOverTimeClock(List<Map<String, Object>> scheduleResult,
                                                             String analysisDate) {
        //先将排班根据时间进行排序
        scheduleResult = scheduleResult.stream().sorted(Comparator.comparing(e ->
                DateUtil.getTime(Utils.getkssjTime(e, analysisDate)).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        // Sorts the schedule by start time into a new list. Around each OVERTIME_PLAN segment, it
        // unchecks both punches on a boundary shared exactly with a work-type neighbour, when both
        // sides were checked. Example: work 09:00-18:00 with jsdk checked and overtime 18:00-20:00
        // with ksdk checked lose both flags, leaving 09:00 and 20:00. The maps change in place;
        // bdlx, ksdk and jsdk must be non-null where compared.
        for (int i = 0; i < scheduleResult.size(); i++) {
            Map<String, Object> scheduleMap = scheduleResult.get(i);
            if (scheduleMap.get("bdlx").equals(ClassSegmentTypeEnum.OVERTIME_PLAN.getKey())) {
                String kssj = Utils.getkssjTime(scheduleMap, analysisDate);
                String jssj = Utils.getjssjTime(scheduleMap, analysisDate);
                //获取加班排班的前一个排班和后一个排班
                Map<String, Object> beforeScheduleMap = (i - 1 >= 0) ? scheduleResult.get(i - 1) : null;
                Map<String, Object> afterScheduleMap = (i + 1 <= scheduleResult.size() - 1) ? scheduleResult.get(i + 1) : null;
                //如果存在前面的排班并且加班的开始时间与这个排班一样时，前面的班段为工作班段才生效
                if (beforeScheduleMap != null) {
                    String beforejssj = Utils.getjssjTime(beforeScheduleMap, analysisDate);
                    if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(beforejssj)) == 0 && ifWorkClassSegment(beforeScheduleMap.get("bdlx").toString()) &&
                            scheduleMap.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey())
                            && beforeScheduleMap.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())) {
                        //加班的开始打卡和前一个排班的结束打卡都设置为不需要打卡
                        scheduleMap.put("ksdk", CheckBoxEnum.UNCHECKED.getKey());
                        beforeScheduleMap.put("jsdk", CheckBoxEnum.UNCHECKED.getKey());
                    }
                }

                //如果存在后面的排班并且加班的结束时间与这个排班一样时，后面的班段为工作班段才生效
                if (afterScheduleMap != null) {
                    String afterkssj = Utils.getkssjTime(afterScheduleMap, analysisDate);
                    // The same rule on the overtime's end: a following work-type segment that
                    // starts exactly when the overtime ends loses its start punch, along with the
                    // overtime's end punch.
                    if (DateUtil.getTime(jssj).compareTo(DateUtil.getTime(afterkssj)) == 0 && ifWorkClassSegment(afterScheduleMap.get("bdlx").toString()) &&
                            scheduleMap.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())
                            && afterScheduleMap.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey())) {
                        //加班的结束打卡和后一个排班的开始打卡都设置为不需要打卡
                        scheduleMap.put("jsdk", CheckBoxEnum.UNCHECKED.getKey());
                        afterScheduleMap.put("ksdk", CheckBoxEnum.UNCHECKED.getKey());
                    }
                }
            }
        }
        return scheduleResult;
    }

    /**
     * Work-type segments for the overtime rule are WORK_TIME, EXTENDED_OVERTIME, OVERTIME_PLAN,
     * EARLY_OVERTIME and OVERTIME_IN_CLASS; any other type returns false.
     */
    public boolean ifWorkClassSegment(String classSegmentType) {
        if (classSegmentType.equals(ClassSegmentTypeEnum.WORK_TIME.getKey()) ||
                classSegmentType.equals(ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey()) ||
                classSegmentType.equals(ClassSegmentTypeEnum.OVERTIME_PLAN.getKey()) ||
                classSegmentType.equals(ClassSegmentTypeEnum.EARLY_OVERTIME.getKey()) ||
                classSegmentType.equals(ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Classifies a record against the point's class time, with no window or neighbour checks: null
     * gives EMPTY, an equal time EQUAL, a later one AFTER, an earlier one BEFORE.
     */
    public ClockPointEnum getTimeType(ClockPointDTO clockPointDTO, Map<String, Object> clockInMap) {
        if (clockInMap == null) {
            return ClockPointEnum.EMPTY;
        }
        String clockInTime = clockInMap.get("signdate") + " " + clockInMap.get("signtime");
        int compare = DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(clockPointDTO.getClassTime()));
        if (compare == 0) {
            //表示相等
            return ClockPointEnum.EQUAL;
        } else if (compare > 0) {
            //表示打卡时间在班段时间之后
            return ClockPointEnum.AFTER;
        } else {
            //表示打卡时间在班段时间之前
            return ClockPointEnum.BEFORE;
        }

    }
}
