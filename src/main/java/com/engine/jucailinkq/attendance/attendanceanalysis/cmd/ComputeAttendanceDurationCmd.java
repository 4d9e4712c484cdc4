/*
 * Computes a day's attendance duration in hours, starting from the rated duration edsc of the
 * first schedule row and subtracting deductions. execute adds up abnormal clock-in records as
 * minutes. It then adds the minutes from removeAskForLeave and removeEvection, which read the same
 * schedule rows and analysis date. The total is converted to hours and subtracted, with the result
 * floored at zero. Every input comes in through params, and the answer is the single entry
 * attendanceDuration of the returned map.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class ComputeAttendanceDurationCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(ComputeAttendanceDurationCmd.class);

    public ComputeAttendanceDurationCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        // Inputs are cast from params without checks. scheduleResult must hold at least one row,
        // because edsc is read from row 0. The lists are streamed or looped over directly.
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>) params.get("askForLeaveList");
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>) params.get("askForLeaveItems");
        List<Map<String, Object>> evectionList = (List<Map<String, Object>>) params.get("evectionList");
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>) params.get("evectionItems");
        List<Map<String, Object>> offsetAskForLeaveAnomaly = (List<Map<String, Object>>) params.get("offsetAskForLeaveAnomaly");
        List<Map<String, Object>> offsetEvectionAnomaly = (List<Map<String, Object>>) params.get("offsetEvectionAnomaly");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        List<ClockPointDTO> clcokInTimeData = (List<ClockPointDTO>) params.get("clcokInTimeData");
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        // edsc is the rated duration in hours, since it is multiplied by 60 to get minutes below.
        // A zero value returns at once as the double itself, while the normal path returns a
        // two-decimal string.
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());
        if (0 == edsc) {
            resultMap.put("attendanceDuration", edsc);
            return resultMap;
        }
        // Keeps only abnormal records on work, leave or business-trip segments that point to a
        // clock-in, and groups them by that clock-in's string form. A punch that falls into
        // several segments is therefore counted once.
        Map<String, List<Map<String, Object>>> abnormalClockInGroupMap = abnormalClockInList.stream()
                .filter(e -> (e.get("bdlx").equals(ClassSegmentTypeEnum.WORK_TIME.getKey())
                        || e.get("bdlx").equals(ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey())
                        || e.get("bdlx").equals(ClassSegmentTypeEnum.EVECTION.getKey()))
                        && e.get("clcokInTimeData") != null)
                .collect(Collectors.groupingBy(e -> Util.null2String(e.get("clcokInTimeData"))));
        List<Map<String, Object>> filterAbnormalList = Lists.newArrayList();
        abnormalClockInGroupMap.entrySet().forEach(e -> {
            List<Map<String, Object>> list = e.getValue();
            // When several records share a punch, they are sorted by betweenMinutes ascending and
            // only the last (largest) one is kept and flagged with record=true on the shared map.
            // For example, gaps of 5 and 20 minutes keep the 20.
            if (list.size() > 1) {
                list = list.stream().sorted(Comparator.comparing(f -> (Comparable<Object>) f.get("betweenMinutes"))).collect(Collectors.toList());
                filterAbnormalList.add(list.get(list.size() - 1));
                list.get(list.size() - 1).put("record", true);
            } else if (list.size() == 1) {
                filterAbnormalList.add(list.get(0));
            }
        });
        // Records with no clock-in are not grouped above, so all of them are kept without
        // de-duplication.
        filterAbnormalList.addAll(abnormalClockInList.stream().filter(e -> (e.get("bdlx").equals(ClassSegmentTypeEnum.WORK_TIME.getKey())
                || e.get("bdlx").equals(ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey())
                || e.get("bdlx").equals(ClassSegmentTypeEnum.EVECTION.getKey()))
                && e.get("clcokInTimeData") == null).collect(Collectors.toList()));
        double abnormalTime = 0;//分钟
        for (Map<String, Object> abnormalClockInMap : filterAbnormalList) {
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) abnormalClockInMap.get("itemType");
            String kczgsc = Util.null2String(abnormalClockInMap.get("kczgsc"));
            // A missed punch costs the whole rated day in minutes (8 hours gives 480) whatever
            // kczgsc says. If kczgsc is also checked, its betweenMinutes is added on top.
            if (itemType == AttendanceItemTypeEnum.MISSE_CARD) {
                abnormalTime += edsc * 60;
            }
            // Only records flagged kczgsc go on to add their own gap minutes.
            if (!CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                continue;
            }
            // A missing betweenMinutes counts as 0; any other value must parse as an integer.
            int betweenMinutes = Integer.valueOf(Util.null2String(abnormalClockInMap.get("betweenMinutes") == null ? "0" : abnormalClockInMap.get("betweenMinutes")));
            String item = Util.null2String(abnormalClockInMap.get("item"));
            // Looks up the attendance item whose key matches the record's item. With no match, the
            // raw gap is used unchanged.
            List<Map<String, Object>> abnormalItemList = attendanceItems.stream().filter(e -> e.get("key").equals(item)).collect(Collectors.toList());
            if (abnormalItemList.size() > 0) {
                int qbkcsc = Integer.valueOf(Util.null2String(abnormalItemList.get(0).get("qbkcsc")));
                int cckcbc = Integer.valueOf(Util.null2String(abnormalItemList.get(0).get("cckcbc")));
                // qbkcsc acts as a minimum and cckcbc governs the excess. A 3-minute gap with
                // qbkcsc 10 becomes 10. A 17-minute gap sends its 7 excess minutes through
                // Utils.getItemduration with cckcbc, truncates that to an int and adds 10 back.
                if (betweenMinutes <= qbkcsc) {
                    betweenMinutes = qbkcsc;
                } else {
                    int deductionDuration = betweenMinutes - qbkcsc;
                    betweenMinutes = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(), deductionDuration, AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
                }
            }
            abnormalTime += betweenMinutes;
        }
        double askForLeaveTime = removeAskForLeave(analysisDate, scheduleResult, askForLeaveList, askForLeaveItems, offsetAskForLeaveAnomaly);
        double evectionTime = removeEvection(analysisDate, scheduleResult, evectionList, evectionItems, offsetEvectionAnomaly);

        log.debug("abnormalTime : {},askForLeaveTime : {},evectionTime:{}", abnormalTime, askForLeaveTime, evectionTime);
        // Minutes are turned into hours rounded to two decimals before subtracting. For example,
        // 30 + 240 + 0 minutes gives 4.50, so a rated 8 leaves 3.50; a result below zero is
        // clamped to 0.
        double deductTime = Double.valueOf(String.format("%.2f", (abnormalTime + askForLeaveTime + evectionTime) / 60));
        edsc = edsc - deductTime;
        if (edsc < 0) {
            edsc = 0.00;
        }

        resultMap.put("attendanceDuration", String.format("%.2f", edsc));
        return resultMap;
    }

    /**
     * 扣除请假时间
     *
     * @param analysisDate             打卡计算时间
     * @param scheduleResult           排班结果
     * @param askForLeaveList          请假数据
     * @param askForLeaveItems         请假分类
     * @param offsetAskForLeaveAnomaly 消除请假异常数据
     */
    public double removeAskForLeave(String analysisDate,
                                    List<Map<String, Object>> scheduleResult,
                                    List<Map<String, Object>> askForLeaveList,
                                    Map<String, Map<String, Object>> askForLeaveItems,
                                    List<Map<String, Object>> offsetAskForLeaveAnomaly) {
        // Sums, in minutes, how much working time each leave record takes. Only leave types whose
        // zysd contains the work-time key or equals the all-time key count. Every record's jqlx
        // must have an entry in askForLeaveItems.
        double employTime = 0;
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());
        for (int i = 0; i < askForLeaveList.size(); i++) {
            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));
            Map<String, Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));
            String btj = Util.null2String(askForLeaveList.get(i).get("btj"));
            String zysd = Util.null2String(askForLeaveItem.get("zysd"));
            //是否占用上班时长
            if (zysd.contains(WorkForTimeEnum.WORK_TIME.getKey()) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)) {
                // A leave with both start and end times is measured against each WORK_TIME segment
                // of the day, adding the overlap that Utils.getStartAndEndTime reports for each.
                if (!"".equals(Util.null2String(askForLeaveList.get(i).get("kssj"))) && !"".equals(Util.null2String(askForLeaveList.get(i).get("jssj")))) {
                    for (Map<String, Object> scheduleMap : scheduleResult) {
                        if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("bdlx"))) {
                            String dtkssj = Utils.getkssjTime(scheduleMap, analysisDate);
                            String dtjssj = Utils.getjssjTime(scheduleMap, analysisDate);
                            employTime += Utils.getStartAndEndTime(dtkssj, dtjssj, askForLeaveList.get(i));//分钟
                        }
                    }
                } else {
                    // Without times, the half-day flag btj deducts half the rated day (edsc * 30,
                    // e.g. 240 minutes for 8 hours). Otherwise the stated duration qjsc in hours
                    // is used.
                    if (CheckBoxEnum.CHECKED.getKey().equals(btj)) {
                        employTime += edsc * 30;//分钟
                    } else if (!"".equals(qjsc)) {
                        if (offsetAskForLeaveAnomaly.size() > 0) {
                            // When anomalies were offset, qjsc is prorated by the share of those
                            // anomalies that sit on work-time segments, then rounded. For example,
                            // 3 of 4 with qjsc 2 gives 90 minutes.
                            List<Map<String, Object>> list = offsetAskForLeaveAnomaly.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
                            employTime += Math.round((double) list.size() / Double.valueOf(offsetAskForLeaveAnomaly.size()) * Double.valueOf(qjsc) * 60);//分钟,扣除对应排班的请假时长
                        } else {
                            employTime += Double.valueOf(qjsc) * 60;//分钟
                        }

                    }
                }
            }
        }
        return employTime;
    }

    /**
     * 扣除出差时间
     *
     * @param analysisDate               打卡计算时间
     * @param scheduleResult             排班结果
     * @param evectionList               出差数据
     * @param evectionItems              出差分类
     * @param offsetEvectionAnomaly      消除出差异常数据
     */
    public double removeEvection(String analysisDate,
                                 List<Map<String, Object>> scheduleResult,
                                 List<Map<String, Object>> evectionList,
                                 Map<String, Map<String, Object>> evectionItems,
                                 List<Map<String, Object>> offsetEvectionAnomaly) {
        // Works like removeAskForLeave but for business trips, with two differences: the applied
        // trip length ccsc caps the timed overlap, and evectionItems must hold an entry for each
        // record's cclx.
        double employTime = 0;
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());
        for (int i = 0; i < evectionList.size(); i++) {
            //出差出勤时长
            String ccsc = Util.null2String(evectionList.get(i).get("ccsc"));
            // Converts ccsc hours to whole minutes, rounding up: 1.01 hours becomes 61. An empty
            // ccsc gives 0.
            int ccscMinute = "".equals(ccsc) ? 0 : Double.valueOf(Math.ceil(Double.valueOf(ccsc) * 60)).intValue();//向上取整
            Map<String, Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));
            String btcc = Util.null2String(evectionList.get(i).get("btcc"));
            String zysd = Util.null2String(evectionItem.get("zysd"));
            //是否占用上班时长
            if (zysd.contains(WorkForTimeEnum.WORK_TIME.getKey()) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)) {
                //选择开始时间，结束时间
                if (!"".equals(Util.null2String(evectionList.get(i).get("kssj"))) && !"".equals(Util.null2String(evectionList.get(i).get("jssj")))) {
                    int time = 0;
                    // Segment start and end are computed for every row, but only WORK_TIME rows
                    // add their overlap.
                    for (Map<String, Object> scheduleMap : scheduleResult) {
                        String dtkssj = Utils.getkssjTime(scheduleMap, analysisDate);
                        String dtjssj = Utils.getjssjTime(scheduleMap, analysisDate);
                        if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("bdlx"))) {
                            time += Utils.getStartAndEndTime(dtkssj, dtjssj, evectionList.get(i));
                        }
                    }
                    // When an applied duration is given, it caps the overlap: 300 overlapping
                    // minutes with ccsc 4 count as 240.
                    if (!"".equals(ccsc) && time > ccscMinute) {//申请出差时长
                        time = ccscMinute;
                    }
                    employTime += time;//分钟
                } else {
                    if (CheckBoxEnum.CHECKED.getKey().equals(btcc)) {//扣除半天额定时长
                        employTime += edsc * 30;//分钟
                    } else if (!"".equals(ccsc)) {
                        if (offsetEvectionAnomaly.size() > 0) {
                            List<Map<String, Object>> list = offsetEvectionAnomaly.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
                            // Prorated as in the leave case; for example, 1 of 2 anomalies on work
                            // time with ccsc 3 gives 90 minutes.
                            employTime += Math.round((double) list.size() / Double.valueOf(offsetEvectionAnomaly.size()) * Double.valueOf(ccsc) * 60);//分钟,扣除对应排班的出差时长
                        } else {
                            employTime += Double.valueOf(ccsc) * 60;//分钟
                        }
                    }
                }
            }
        }
        return employTime;
    }
}
