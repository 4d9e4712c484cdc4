/*
 * Turns one employee's schedule rows, clock points, leave records and business-trip (evection)
 * records for one analysis date into attendance result rows. Most of the work is done by building
 * parameter maps and passing them to the attendance services held in the fields.
 * recordAbnormalClockIn sorts each clock point into missed, late or early and returns anomaly
 * rows. recordAskForLeave and recordEvection take an abnormalClockInList, let the leave and trip
 * services offset the anomalies their spans cover, and return the reduced list together with
 * duration rows. recordNormal, recordNoClass and recordRest handle normal days, days with no
 * schedule and rest days. All data travels in loosely typed maps, so callers must supply the keys
 * read here with the types the casts expect.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.wrapper;

import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.dto.clockpoint.ClockPointDTO;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.AbnormalAttendanceService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.AllowanceService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.AskForLeaveService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.EvectionService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.UtilService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.WorkOverTimeService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.AbnormalAttendanceServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.AllowanceServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.AskForLeaveServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.ComprehensiveWorkingHourServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.EvectionServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.ForgetClockInServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.WorkOverTimeServiceImpl;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.attendance.enums.ClockPointEnum;
import com.engine.jucailinkq.attendance.enums.DateTypeEnum;
import com.engine.jucailinkq.attendance.enums.SystemItemEnum;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * Holds no per-call state: every public method works only on local variables, the shared service
 * references and the map it is given.
 */
public class UpdateAttendanceResultWrapper extends Service {

    private final static Logger log = LoggerFactory.getLogger(UpdateAttendanceResultWrapper.class);

    /**
     * Each collaborator is looked up once per wrapper instance through ServiceUtil by its
     * implementation class, and is held by its interface type.
     */
    private AbnormalAttendanceService abnormalAttendanceService = ServiceUtil.getService(AbnormalAttendanceServiceImpl.class);

    private ForgetClockInService forgetClockInService = ServiceUtil.getService(ForgetClockInServiceImpl.class);

    private AskForLeaveService askForLeaveService = ServiceUtil.getService(AskForLeaveServiceImpl.class);

    private EvectionService evectionService = ServiceUtil.getService(EvectionServiceImpl.class);

    private WorkOverTimeService workOverTimeService = ServiceUtil.getService(WorkOverTimeServiceImpl.class);

    /**
     * Used only by recordNoClass, and only when the day type is listed in the first work-hour
     * item's hsgsdrqlx.
     */
    private ComprehensiveWorkingHourService hourService = ServiceUtil.getService(ComprehensiveWorkingHourServiceImpl.class);

    private AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);

    /**
     * Writes the final attendance record from a recordParam map; recordNoClass and recordRest both
     * end here.
     */
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);

    /**
     * Reads clcokInTimeData (a ClockPointDTO list), scheduleResult rows with dtkssj and dtjssj,
     * and the leave and evection lists with their item maps. It returns at most one anomaly row
     * per clock point. Each row is the first row returned by the matching service, tagged with the
     * point time, the schedule row's bdlx, the record flag and the raw clock data.
     */
    public List<Map<String,Object>> recordAbnormalClockIn(Map<String,Object> params){
        List<ClockPointDTO> clcokInTimeDataList = (List<ClockPointDTO>) params.get("clcokInTimeData");
        List<Map<String,Object>> attendanceItems = (List<Map<String,Object>>) params.get("attendanceItems");
        List<Map<String,Object>> scheduleResult = (List<Map<String,Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));
        List<Map<String,Object>> askForLeaveList = (List<Map<String,Object>>) params.get("askForLeaveList");
        Map<String,Map<String,Object>> askForLeaveItems = (Map<String,Map<String,Object>>) params.get("askForLeaveItems");
        List<Map<String,Object>> evectionList = (List<Map<String,Object>>) params.get("evectionList");
        Map<String,Map<String,Object>> evectionItems = (Map<String,Map<String,Object>>) params.get("evectionItems");
        // Builds two indexes over the schedule rows, one by segment start time dtkssj and one by
        // end time dtjssj, so a clock point can find its segment from its time of day. Rows that
        // share a time fall into one group, and only the first row of a group is used below.
        Map<String, List<Map<String, Object>>> startScheduleResult = scheduleResult.stream().collect(Collectors.groupingBy(e -> e.get("dtkssj").toString()));
        Map<String, List<Map<String, Object>>> endScheduleResult = scheduleResult.stream().collect(Collectors.groupingBy(e -> e.get("dtjssj").toString()));
        List<Map<String,Object>> resultList = Lists.newArrayList();
        for (ClockPointDTO clcokInTimedto : clcokInTimeDataList){
            Map<String,Object> clcokInTimeData = clcokInTimedto.getClockTime();
            String pointTime = clcokInTimedto.getClassTime();      //上下班时间  xxxx-xx-xx xx:xx:xx
            ClockPointEnum pointType = clcokInTimedto.getPointType();
            ClockPointEnum timeType = clcokInTimedto.getTimeType();
            // A point that lies in a leave or evection segment uses the opposite index in the
            // lookup below.
            boolean ifevectionOrAskLeave = false; //是否为请假或出差时段的打卡点
            if (ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(clcokInTimedto.getClassSegmentType()) ||
                    ClassSegmentTypeEnum.EVECTION.getKey().equals(clcokInTimedto.getClassSegmentType())){
                ifevectionOrAskLeave = true;
            }
            // Stays an empty map when the point type is neither START nor END. In that case
            // classInfo.get("bdlx") gives null in the rows built below.
            Map<String,Object> classInfo = Maps.newHashMap();
            if (ClockPointEnum.START.equals(pointType) && !ifevectionOrAskLeave){
                // pointTime is a date, a space, then a time, so split(" ")[1] keeps only the time,
                // for example "08:30:00". That string must equal the string form of some row's
                // dtkssj, because get(0) needs a group to exist.
                classInfo = startScheduleResult.get(pointTime.split(" ")[1]).get(0);
            }else if (ClockPointEnum.END.equals(pointType) && !ifevectionOrAskLeave){
                classInfo = endScheduleResult.get(pointTime.split(" ")[1]).get(0);
            }else if (ClockPointEnum.START.equals(pointType) && ifevectionOrAskLeave){
                // For leave or evection points the indexes are swapped: a START point is matched
                // against segment end times, and an END point against segment start times. The row
                // found is therefore the one whose opposite boundary equals the point time.
                classInfo = endScheduleResult.get(pointTime.split(" ")[1]).get(0);
            }else if (ClockPointEnum.END.equals(pointType) && ifevectionOrAskLeave){
                classInfo = startScheduleResult.get(pointTime.split(" ")[1]).get(0);
            }
            /**判断数据是否存在，存在忘打卡、迟到、早退*/
            if (ClockPointEnum.EMPTY.equals(timeType) || clcokInTimeData == null){
                /**忘打卡*/
                Map<String,Object> missCardParams = Maps.newHashMap();
                // A point with timeType EMPTY or no clock record goes to the forgotten-clock-in
                // service. Unlike the late and early branches, this call gets no leave or evection
                // lists.
                missCardParams.put("classInfo",classInfo);
                missCardParams.put("clcokInTimeData",clcokInTimeData);
                missCardParams.put("attendanceItems",attendanceItems);
                missCardParams.put("analysisDate",analysisDate);
                missCardParams.put("userId",userId);
                missCardParams.put("point",clcokInTimedto);
                missCardParams.put("scheduleResult",scheduleResult);
                log.debug("missCardParams classInfo: [{}],clcokInTimeData:[{}]",classInfo,clcokInTimeData);
                List<Map<String,Object>> iforgetClockIn = forgetClockInService.forgetClockIn(missCardParams);
                if (iforgetClockIn.size()>0){
                    // Only the first returned row is kept. It is tagged with the point time,
                    // segment type bdlx, record flag and raw clock data, so the row carries its
                    // own clock point into later processing.
                    iforgetClockIn.get(0).put("pointTime",pointTime);
                    iforgetClockIn.get(0).put("bdlx", classInfo.get("bdlx"));
                    iforgetClockIn.get(0).put("record",clcokInTimedto.isRecord());
                    iforgetClockIn.get(0).put("clcokInTimeData", clcokInTimeData);
                    resultList.add(iforgetClockIn.get(0));
                }
            }else {
                // Only START with AFTER (late) and END with BEFORE (early leave) are checked here.
                // A present clock record with any other combination, for example START with
                // BEFORE, adds nothing to resultList.
                if (ClockPointEnum.START.equals(pointType) && ClockPointEnum.AFTER.equals(timeType)){
                    /**迟到*/
                    Map<String,Object> beLateParams = Maps.newHashMap();
                    beLateParams.put("classInfo",classInfo);
                    beLateParams.put("clcokInTimeData",clcokInTimeData);
                    beLateParams.put("attendanceItems",attendanceItems);
                    beLateParams.put("analysisDate",analysisDate);
                    beLateParams.put("userId",userId);
                    beLateParams.put("point",clcokInTimedto);
                    // The late and early checks also receive the leave and evection lists and item
                    // maps, so the service can take those records into account when judging the
                    // point.
                    beLateParams.put("askForLeaveList",askForLeaveList);
                    beLateParams.put("askForLeaveItems",askForLeaveItems);
                    beLateParams.put("evectionList",evectionList);
                    beLateParams.put("evectionItems",evectionItems);
                    beLateParams.put("scheduleResult",scheduleResult);
                    log.debug("beLateParams classInfo: [{}],clcokInTimeData:[{}]",classInfo,clcokInTimeData);
                    List<Map<String,Object>> ifBeLate = abnormalAttendanceService.beLate(beLateParams);
                    // An empty result from the service adds nothing for this point.
                    if (ifBeLate.size()>0){
                        ifBeLate.get(0).put("pointTime",pointTime);
                        ifBeLate.get(0).put("bdlx", classInfo.get("bdlx"));
                        ifBeLate.get(0).put("record",clcokInTimedto.isRecord());
                        ifBeLate.get(0).put("clcokInTimeData", clcokInTimeData);
                        resultList.add(ifBeLate.get(0));
                    }
                }else if (ClockPointEnum.END.equals(pointType) && ClockPointEnum.BEFORE.equals(timeType)){
                    /**早退*/
                    Map<String,Object> leaveEarlyParams = Maps.newHashMap();
                    leaveEarlyParams.put("classInfo",classInfo);
                    leaveEarlyParams.put("clcokInTimeData",clcokInTimeData);
                    leaveEarlyParams.put("attendanceItems",attendanceItems);
                    leaveEarlyParams.put("analysisDate",analysisDate);
                    leaveEarlyParams.put("userId",userId);
                    leaveEarlyParams.put("point",clcokInTimedto);
                    leaveEarlyParams.put("askForLeaveList",askForLeaveList);
                    leaveEarlyParams.put("askForLeaveItems",askForLeaveItems);
                    leaveEarlyParams.put("evectionList",evectionList);
                    leaveEarlyParams.put("evectionItems",evectionItems);
                    leaveEarlyParams.put("scheduleResult",scheduleResult);
                    log.debug("leaveEarlyParams classInfo: [{}],clcokInTimeData:[{}]",classInfo,clcokInTimeData);
                    // Handled the same way as the late branch, but through leaveEarly with the
                    // mirrored parameter map.
                    List<Map<String,Object>> ifLeaveEarly = abnormalAttendanceService.leaveEarly(leaveEarlyParams);
                    if (ifLeaveEarly.size()>0){
                        ifLeaveEarly.get(0).put("pointTime",pointTime);
                        ifLeaveEarly.get(0).put("bdlx", classInfo.get("bdlx"));
                        ifLeaveEarly.get(0).put("record",clcokInTimedto.isRecord());
                        ifLeaveEarly.get(0).put("clcokInTimeData", clcokInTimeData);
                        resultList.add(ifLeaveEarly.get(0));
                    }
                }
            }
        }
        log.debug("abnormalClockInList : [{}]",resultList);
        return resultList;
    }

    /**
     * Passes the map unchanged to WorkOverTimeService and returns its rows.
     */
    public List<Map<String,Object>> recordWorkOverTime(Map<String,Object> params){
        return workOverTimeService.recordWorkOverTime(params);
    }

    /**
     * Converts each leave record into duration rows and lets the leave service offset anomalies in
     * abnormalClockInList. It returns a map holding resultList (rows with item and itemduration),
     * the reduced abnormalClockInList, and offsetAskForLeaveAnomaly (the offset entries, each
     * carrying bdlx and betweenMinutes). Records are handled in list order, and each one sees the
     * anomaly list already reduced by the records before it.
     */
    public Map<String,Object> recordAskForLeave(Map<String,Object> params){
        Map<String,Map<String,Object>> askForLeaveItems = (Map<String,Map<String,Object>>) params.get("askForLeaveItems");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String,Object>> scheduleResult = (List<Map<String,Object>>) params.get("scheduleResult");
        List<Map<String,Object>> askForLeaveList = (List<Map<String,Object>>) params.get("askForLeaveList");
        List<Map<String,Object>> abnormalClockInList = (List<Map<String,Object>>) params.get("abnormalClockInList");
        List<Map<String,Object>> offsetAskForLeaveAnomaly = Lists.newArrayList();
        Map<String,Object> map = Maps.newHashMap();
        List<Map<String,Object>> resultList = Lists.newArrayList();
        // Preconditions for every record: askForLeaveItems must hold an entry for its jqlx, and
        // that entry's hsl must parse as a number. Otherwise the lookups below throw.
        for (int i = 0; i < askForLeaveList.size(); i++) {
            Map<String,Object> resultMap = Maps.newHashMap();
            // Joins date and time into "date time" strings. These are built even when the time
            // fields are empty, which is why the mode test below checks the raw kssj and jssj
            // fields instead of these strings.
            String kssj = askForLeaveList.get(i).get("ksrq") + " " + askForLeaveList.get(i).get("kssj");
            String jssj = askForLeaveList.get(i).get("jsrq") + " " + askForLeaveList.get(i).get("jssj");
            String btj = Util.null2String(askForLeaveList.get(i).get("btj"));
            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));
            // The declared duration qjsc is in hours and is rounded up to whole minutes. For
            // example, 1.25 gives 75, 0.01 gives 1 (the ceiling of 0.6), and an empty qjsc gives
            // 0.
            int qjscMinute = "".equals(qjsc)?0:Double.valueOf(Math.ceil(Double.valueOf(qjsc)* 60)).intValue();

            Map<String,Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));
            String zdycbcndfgzsd = Util.null2String(askForLeaveItem.get("zdycbcndfgzsd"));
            String tybcndbjlhbjs = Util.null2String(askForLeaveItem.get("tybcndbjlhbjs"));
            String zysd = Util.null2String(askForLeaveItem.get("zysd"));
            // hsl and hsdw are the rate and unit that Utils.getItemduration applies when
            // converting a minute count into the item's duration.
            double hsl = Double.valueOf(Util.null2String(askForLeaveItem.get("hsl")));
            String hsdw = Util.null2String(askForLeaveItem.get("hsdw"));
            String sffzcx = Util.null2String(askForLeaveItem.get("sffzcx"));
            // Without segmented calculation (sffzcx unchecked), the record yields one row keyed by
            // its leave type jqlx. The map is added now and its itemduration is filled in later;
            // this works because the list holds the same map object. With sffzcx checked, rows are
            // added per segment type instead.
            if (!sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {
                resultMap.put("item", askForLeaveList.get(i).get("jqlx"));
                resultList.add(resultMap);
            }

            // Rebuilt for each record from the current abnormalClockInList, which is how each
            // record sees the anomalies left by the previous one.
            Map<String,Object> param = Maps.newHashMap();
            param.put("abnormalClockInList",abnormalClockInList);
            param.put("zysd",zysd);
            param.put("scheduleResult",scheduleResult);
            param.put("analysisDate",analysisDate);
            double itemduration = 0;
            // Chooses one of three exclusive modes, in this order: explicit start and end times,
            // then the half-day flag btj, then the duration qjsc. A record with none of these adds
            // no duration. A half-day record only calls askForLeaveByHalfDay, and its resultMap,
            // if any, gets no itemduration here.
            if (!"".equals(Util.null2String(askForLeaveList.get(i).get("kssj"))) && !"".equals(Util.null2String(askForLeaveList.get(i).get("jssj")))){
                /**按时间点计算请假,kssj和jssj都不为空*/
                int timeMinutes = DateUtil.getBetWeenMinutes(kssj,jssj);
                // With zdycbcndfgzsd checked, the span is recomputed by Utils.removeRestTime
                // against the schedule instead of using the plain minute difference.
                if (CheckBoxEnum.CHECKED.getKey().equals(zdycbcndfgzsd)){
                    /**扣除休息时间*/
                    timeMinutes = Utils.removeRestTime(kssj,jssj,scheduleResult,analysisDate);
                }
                // qjsc caps the timed span. For example, 09:00 to 18:00 gives 540 minutes; with
                // qjsc 4 the count is cut to 240. With qjsc empty the span is kept as is.
                if (!"".equals(qjsc) && timeMinutes>qjscMinute){
                    timeMinutes = qjscMinute;
                }
                log.debug("recordAskForLeave timeMinutes ：[{}] ,hsl:{},hsdw",timeMinutes,hsl,hsdw);
                itemduration = Utils.getItemduration(hsl,hsdw,timeMinutes, AccountingUnitEnum.MINUTES);
                param.put("kssj",kssj);
                param.put("jssj",jssj);
                // The leave service is consulted only while anomalies remain. Its returned list
                // replaces the local one, and its offset entries accumulate across all records.
                if (abnormalClockInList.size()>0){
                    Map<String,Object> map1 = askForLeaveService.askForLeaveByTime(param);
                    abnormalClockInList = (List<Map<String, Object>>) map1.get("abnormalClockInList");
                    offsetAskForLeaveAnomaly.addAll((List<Map<String, Object>>) map1.get("offsetAskForLeaveAnomaly"));
                }
                /**是否分段拆分计算*/
                if (sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {
                    // Segmented mode: getAskLeaveAndEvctionProportion splits the span into minutes
                    // per segment type bdlx. Each bdlx is mapped to its own item by
                    // assembleAskForOrEvectionItem and converted with that item's hsl and hsdw. A
                    // bdlx for which no item is assembled gets no row.
                    Map<String, Object> proportionMap = Utils.getAskLeaveAndEvctionProportion(kssj, jssj, scheduleResult, analysisDate);
                    for (Map.Entry<String, Object> entry : proportionMap.entrySet()) {
                        String bdlx = entry.getKey();
                        int betweenTimes = Integer.valueOf(entry.getValue().toString());
                        Map<String, Object> item = CommonUtil.assembleAskForOrEvectionItem(askForLeaveItem, bdlx);
                        if (item != null) {
                            Map<String, Object> itemMap = Maps.newHashMap();
                            itemMap.put("itemduration",
                                    Utils.getItemduration(Double.valueOf(Util.null2String(item.get("hsl"))), Util.null2String(item.get("hsdw")), betweenTimes, AccountingUnitEnum.MINUTES));
                            itemMap.put("item", item.get("keyid"));
                            resultList.add(itemMap);
                        }
                    }
                } else {
                    resultMap.put("itemduration", itemduration);
                }
            }else if (CheckBoxEnum.CHECKED.getKey().equals(btj)){
                /**按半天计算*/
                askForLeaveService.askForLeaveByHalfDay(param);
                }else if (!"".equals(qjsc)){
                    /**按持续时间计算请假，qjsc不为空*/
                    itemduration = Utils.getItemduration(hsl,hsdw,qjscMinute, AccountingUnitEnum.MINUTES);
                    /**是否分段拆分计算*/
                    if (!sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {
                        // Duration mode without segmentation: the single row receives the whole
                        // qjsc, converted with the leave type's rate and unit.
                        resultMap.put("itemduration",itemduration);
                    }

                    // In this branch at least one of kssj and jssj is empty, so the duration-based
                    // service works from qjsc and tybcndbjlhbjs instead of a time span.
                    param.put("qjsc",qjsc);
                    param.put("tybcndbjlhbjs",tybcndbjlhbjs);
                    if (abnormalClockInList.size()>0){
                        Map<String,Object> map1 = askForLeaveService.askForLeaveByDurationTime(param);
                        abnormalClockInList = (List<Map<String, Object>>) map1.get("abnormalClockInList");
                        List<Map<String, Object>> offsetAskForLeaveAnomalyList = (List<Map<String, Object>>) map1.get("offsetAskForLeaveAnomaly");
                        offsetAskForLeaveAnomaly.addAll(offsetAskForLeaveAnomalyList);
                        /**是否分段拆分计算*/
                        if (sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {
                            // Segmented duration mode spreads qjsc over the offset entries. total
                            // is the sum of their betweenMinutes, and more is the amount by which
                            // qjsc exceeds that sum. more is never negative: when total reaches
                            // qjsc it stays 0.
                            int total = offsetAskForLeaveAnomalyList.stream().mapToInt(e -> Integer.valueOf(e.get("betweenMinutes").toString())).sum();
                            int more = 0;
                            if (total < qjscMinute) {
                                more = qjscMinute - total;
                            }
                            // Sorting ascending by betweenMinutes puts the longest entry last, and
                            // that entry receives the remainder. Example: qjsc 3 gives 180
                            // minutes; entries of 30 (bdlx A) and 90 (bdlx B) sum to 120, so more
                            // is 60, A gets 30 and B gets 150. If the service returned no entries,
                            // no row is added.
                            List<Map<String, Object>> sortOffsetAskForLeaveAnomalyList = offsetAskForLeaveAnomalyList.stream()
                                    .sorted(Comparator.comparing(e -> Integer.valueOf(e.get("betweenMinutes").toString())))
                                    .collect(Collectors.toList());
                            for (int j = 0; j < sortOffsetAskForLeaveAnomalyList.size(); j++) {
                                String bdlx = sortOffsetAskForLeaveAnomalyList.get(j).get("bdlx").toString();
                                int time = Integer.valueOf(sortOffsetAskForLeaveAnomalyList.get(j).get("betweenMinutes").toString());
                                if (j == sortOffsetAskForLeaveAnomalyList.size() - 1) {
                                    time += more;
                                }
                                // Each entry is booked against the item assembled for its own
                                // segment type, using that item's rate and unit.
                                Map<String, Object> item = CommonUtil.assembleAskForOrEvectionItem(askForLeaveItem, bdlx);
                                if (item != null) {
                                    itemduration = Utils.getItemduration(Double.valueOf(Util.null2String(item.get("hsl"))), Util.null2String(item.get("hsdw")), time, AccountingUnitEnum.MINUTES);
                                    Map<String, Object> itemMap = Maps.newHashMap();
                                    itemMap.put("itemduration", itemduration);
                                    itemMap.put("item", item.get("keyid"));
                                    resultList.add(itemMap);
                                }
                            }
                        }
                    }else {
                        // With no anomalies left to consult, segmented mode books the whole qjsc
                        // against the item assembled for the work-time segment type.
                        if (sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {
                            Map<String, Object> item = CommonUtil.assembleAskForOrEvectionItem(askForLeaveItem, ClassSegmentTypeEnum.WORK_TIME.getKey());
                            if (item != null) {
                                Map<String, Object> itemMap = Maps.newHashMap();
                                itemduration = Utils.getItemduration(Double.valueOf(Util.null2String(item.get("hsl"))), Util.null2String(item.get("hsdw")), qjscMinute, AccountingUnitEnum.MINUTES);
                                itemMap.put("itemduration", itemduration);
                                itemMap.put("item", item.get("keyid"));
                                resultList.add(itemMap);
                            }
                        }
                    }
            }
        }

        // resultList can mix single per-type rows and per-segment rows from different leave
        // records.
        map.put("resultList",resultList);
        map.put("abnormalClockInList",abnormalClockInList);
        map.put("offsetAskForLeaveAnomaly",offsetAskForLeaveAnomaly);
        return map;
    }


    /**
     * Follows the same flow as recordAskForLeave, applied to business trips. cclx selects the item
     * in evectionItems, btcc is the half-day flag, ccsc holds the declared hours, and
     * evectionService supplies the offset entries returned under offsetEvectionAnomaly.
     */
    public Map<String,Object> recordEvection(Map<String,Object> params){
        Map<String,Map<String,Object>> evectionItems = (Map<String,Map<String,Object>>) params.get("evectionItems");
        List<Map<String,Object>> scheduleResult = (List<Map<String,Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String,Object>> evectionList = (List<Map<String,Object>>) params.get("evectionList");
        List<Map<String,Object>> abnormalClockInList = (List<Map<String,Object>>) params.get("abnormalClockInList");
        List<Map<String,Object>> offsetEvectionAnomaly = Lists.newArrayList();
        List<ClockPointDTO> clcokInTimeData = (List<ClockPointDTO>)params.get("clcokInTimeData");
        Map<String,Object> map = Maps.newHashMap();
        List<Map<String,Object>> resultList = Lists.newArrayList();

        // Records are handled in list order, and each sees the anomaly list already reduced by the
        // earlier trips. Every cclx needs an entry in evectionItems whose hsl parses as a number.
        for (int i = 0; i < evectionList.size(); i++) {
            Map<String,Object> resultMap = Maps.newHashMap();
            String kssj = evectionList.get(i).get("ksrq") + " " + evectionList.get(i).get("kssj");
            String jssj = evectionList.get(i).get("jsrq") + " " + evectionList.get(i).get("jssj");
            String btj = Util.null2String(evectionList.get(i).get("btcc"));
            String ccsc = Util.null2String(evectionList.get(i).get("ccsc"));
            // Converts hours to minutes rounded up, as for leave: 2.5 gives 150, and an empty ccsc
            // gives 0.
            int ccscMinute = "".equals(ccsc)?0:Double.valueOf(Math.ceil(Double.valueOf(ccsc)* 60)).intValue();

            Map<String,Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));
            String zdycbcndfgzsd = Util.null2String(evectionItem.get("zdycbcndfgzsd"));
            String tybcndbjlhbjs = Util.null2String(evectionItem.get("tybcndbjlhbjs"));
            double hsl = Double.valueOf(Util.null2String(evectionItem.get("hsl")));
            String hsdw = Util.null2String(evectionItem.get("hsdw"));
            String zysd = Util.null2String(evectionItem.get("zysd"));
            String sffzcx = Util.null2String(evectionItem.get("sffzcx"));
            // The row is added before its item key is set. Both operations act on the same map
            // object, so the list entry still receives the key.
            if (!sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {
                resultList.add(resultMap);
                resultMap.put("item", evectionList.get(i).get("cclx"));
            }
            // Rebuilt per record so the services get the current, already reduced anomaly list.
            Map<String,Object> param = Maps.newHashMap();
            param.put("abnormalClockInList",abnormalClockInList);
            param.put("zysd",zysd);
            param.put("scheduleResult",scheduleResult);
            param.put("analysisDate",analysisDate);
            double itemduration = 0;
            // Chooses the mode in order: explicit times, then the half-day flag btcc, then the
            // duration ccsc.
            if (!"".equals(Util.null2String(evectionList.get(i).get("kssj"))) && !"".equals(Util.null2String(evectionList.get(i).get("jssj")))){
                /**按时间点计算外出*/
                int timeMinutes = DateUtil.getBetWeenMinutes(kssj,jssj);
                if (CheckBoxEnum.CHECKED.getKey().equals(zdycbcndfgzsd)){
                    /**扣除休息时间*/
                    timeMinutes = Utils.removeRestTime(kssj,jssj,scheduleResult,analysisDate);
                }
                // Caps the timed span at ccsc minutes when ccsc is given. For example, a
                // 300-minute span with ccsc 2 becomes 120.
                if (!"".equals(ccsc) && timeMinutes>ccscMinute){
                    timeMinutes = ccscMinute;
                }
                log.debug("recordEvection timeMinutes ：[{}] ,hsl:{},hsdw",timeMinutes,hsl,hsdw);
                itemduration = Utils.getItemduration(hsl,hsdw,timeMinutes, AccountingUnitEnum.MINUTES);
                param.put("kssj",kssj);
                param.put("jssj",jssj);
                // The returned list replaces the local one, and its offset entries accumulate
                // across trips.
                if (abnormalClockInList.size()>0){
                    Map<String,Object> map1 = evectionService.evectionByTime(param);
                    abnormalClockInList = (List<Map<String, Object>>) map1.get("abnormalClockInList");
                    offsetEvectionAnomaly.addAll((List<Map<String, Object>>) map1.get("offsetEvectionAnomaly"));
                }
                // Splits minutes per segment type, as in the leave case. Segment types without an
                // assembled item are skipped.
                if (sffzcx.equals(CheckBoxEnum.CHECKED.getKey())){
                    Map<String, Object> proportionMap = Utils.getAskLeaveAndEvctionProportion(kssj,jssj,scheduleResult,analysisDate);
                    for (Map.Entry<String,Object> entry : proportionMap.entrySet()){
                        String bdlx = entry.getKey();
                        int betweenTimes = Integer.valueOf(entry.getValue().toString());
                        Map<String,Object> item = CommonUtil.assembleAskForOrEvectionItem(evectionItem,bdlx);
                        if (item!=null){
                            Map<String,Object> itemMap = Maps.newHashMap();
                            itemMap.put("itemduration",
                                    Utils.getItemduration(Double.valueOf(Util.null2String(item.get("hsl"))),Util.null2String(item.get("hsdw")),betweenTimes, AccountingUnitEnum.MINUTES));
                            itemMap.put("item",item.get("keyid"));
                            resultList.add(itemMap);
                        }
                    }
                }else {
                    resultMap.put("itemduration",itemduration);
                }
            }else if (CheckBoxEnum.CHECKED.getKey().equals(btj)){
                // Half-day trips only call the service; this method adds no duration value for
                // them.
                evectionService.evectionByHalfDay(param);
            }else if (!"".equals(ccsc)){
                /**按持续时间外出*/
                itemduration = Utils.getItemduration(hsl,hsdw,ccscMinute, AccountingUnitEnum.MINUTES);
                if (!sffzcx.equals(CheckBoxEnum.CHECKED.getKey())){
                    resultMap.put("itemduration",itemduration);
                }
                param.put("ccsc",ccsc);
                param.put("tybcndbjlhbjs",tybcndbjlhbjs);
                // In duration mode the service also receives ccsc and tybcndbjlhbjs, and is called
                // only while anomalies remain.
                if (abnormalClockInList.size()>0){
                    Map<String,Object> map1 = evectionService.evectionByDurationTime(param);
                    abnormalClockInList = (List<Map<String, Object>>) map1.get("abnormalClockInList");
                    List<Map<String,Object>> offsetEvectionAnomalyList = (List<Map<String, Object>>) map1.get("offsetEvectionAnomaly");
                    offsetEvectionAnomaly.addAll(offsetEvectionAnomalyList);
                    /**是否分段拆分计算*/
                    if (sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {
                        // Gives the remainder to the largest entry. Example: ccsc 1 gives 60
                        // minutes; a single entry of 20 leaves more at 40, so that entry is booked
                        // with 60.
                        int total = offsetEvectionAnomalyList.stream().mapToInt(e->Integer.valueOf(e.get("betweenMinutes").toString())).sum();
                        int more = 0;
                        if (total<ccscMinute){
                            more = ccscMinute-total;
                        }
                        List<Map<String,Object>> sortOffsetEvectionAnomalyList = offsetEvectionAnomalyList.stream()
                                .sorted(Comparator.comparing(e->Integer.valueOf(e.get("betweenMinutes").toString())))
                                .collect(Collectors.toList());

                        for (int j = 0; j < sortOffsetEvectionAnomalyList.size(); j++) {
                            String bdlx = sortOffsetEvectionAnomalyList.get(j).get("bdlx").toString();
                            int time = Integer.valueOf(sortOffsetEvectionAnomalyList.get(j).get("betweenMinutes").toString());
                            if (j == sortOffsetEvectionAnomalyList.size()-1){
                                time += more;
                            }
                            Map<String, Object> item = CommonUtil.assembleAskForOrEvectionItem(evectionItem, bdlx);
                            if (item != null) {
                                itemduration = Utils.getItemduration(Double.valueOf(Util.null2String(item.get("hsl"))), Util.null2String(item.get("hsdw")), time, AccountingUnitEnum.MINUTES);
                                Map<String, Object> itemMap = Maps.newHashMap();
                                itemMap.put("itemduration", itemduration);
                                itemMap.put("item", item.get("keyid"));
                                resultList.add(itemMap);
                            }
                        }

                    }
                }else {
                    // With no anomalies left, segmented mode books all ccsc minutes against the
                    // work-time segment's item.
                    if (sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {
                        Map<String, Object> item = CommonUtil.assembleAskForOrEvectionItem(evectionItem, ClassSegmentTypeEnum.WORK_TIME.getKey());
                        if (item!=null){
                            Map<String, Object> itemMap = Maps.newHashMap();
                            itemduration = Utils.getItemduration(Double.valueOf(Util.null2String(item.get("hsl"))), Util.null2String(item.get("hsdw")), ccscMinute, AccountingUnitEnum.MINUTES);
                            itemMap.put("itemduration", itemduration);
                            itemMap.put("item", item.get("keyid"));
                            resultList.add(itemMap);
                        }
                    }
                }
            }
        }
        map.put("resultList",resultList);
        map.put("abnormalClockInList",abnormalClockInList);
        map.put("offsetEvectionAnomaly",offsetEvectionAnomaly);
        return map;
    }

    /**
     * Returns one row naming the system item for the day type of the first schedule row. Work day
     * or shift change gives WORK_DAY, holiday gives HOLIDAY, and public rest day or exchange leave
     * day gives REST_DAY. scheduleResult must not be empty. Any other day type still yields a row,
     * but one without an item key.
     */
    public List<Map<String,Object>> recordNormal(Map<String,Object> params){
        List<Map<String,Object>> scheduleResult = (List<Map<String,Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));
        String rqlx = Util.null2String(scheduleResult.get(0).get("rqlx"));
        List<Map<String,Object>> resultList = Lists.newArrayList();
        Map<String,Object> normalParams = Maps.newHashMap();
        if(DateTypeEnum.WORK_DAY.getKey().equals(rqlx) || DateTypeEnum.CHANGECLASS.getKey().equals(rqlx)){
            normalParams.put("item", SystemItemEnum.WORK_DAY.getKey());
        }else if (DateTypeEnum.HOLIDAY.getKey().equals(rqlx)){
            normalParams.put("item", SystemItemEnum.HOLIDAY.getKey());
        }else if (DateTypeEnum.PUBLIC_RESTDAY.getKey().equals(rqlx) || DateTypeEnum.EXCHANGE_LEAVEDAY.getKey().equals(rqlx)){
            normalParams.put("item", SystemItemEnum.REST_DAY.getKey());
        }
        resultList.add(normalParams);

        return resultList;
    }

    /**
     * Handles a day with no schedule for the user and returns false on every path. The day type is
     * taken from CommonUtil.getRqlx, and the outcome is either one recordItem call or a hand-off
     * to the work-hour service.
     */
    public boolean recordNoClass(Map<String,Object> params){
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));
        List<Map<String,Object>> workHourItems = (List<Map<String,Object>>) params.get("workHourItems");
        Map<String,Object> allowanceMap = (Map<String,Object>) params.get("allowanceMap");
        log.debug("userId : {} ,analysisDate: {} have no class",userId,analysisDate);
        Map<String,Object> recordParam = Maps.newHashMap();
        recordParam.put("userId",userId);
        recordParam.put("analysisDate",analysisDate);
        recordParam.put("recordData", Lists.newArrayList());
        String rqlx = CommonUtil.getRqlx(userId,analysisDate);
        recordParam.put("rqlx",rqlx);
        recordParam.put("classInfo",Lists.newArrayList());
        recordParam.put("recordDataTime",Maps.newHashMap());
        recordParam.put("attendanceDuration",0);
        // The empty data, classInfo and time map, zero duration and formmodeIdMap form the
        // baseline for every record this method writes.
        recordParam.put("formmodeIdMap", Utils.getFormmodeIdMap());

        List<Map<String,Object>> recordDataList = Lists.newArrayList();
        // allowanceMap must not be null. Any non-null ifnotWork value records the day as not
        // attended, with no items, and returns before the work-hour check.
        if (allowanceMap.get("ifnotWork") != null){
            /**不出勤人员不记录异常*/
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            utilService.recordItem(recordParam);
            return false;
        } else if (rqlx.equals(DateTypeEnum.WORK_DAY.getKey()) || rqlx.equals(DateTypeEnum.CHANGECLASS.getKey())){
            recordParam.put("cqzt", CheckBoxEnum.CHECKED.getKey());
            /**无排班，出勤状态按出勤计算，记录未排班项目*/
            recordDataList.add(new HashMap(){
                {
                    put("item", SystemItemEnum.NO_SCHEDULING.getKey());
                    // itemduration here is the literal string "NULL", not a Java null. The
                    // double-brace initializer creates an anonymous HashMap subclass.
                    put("itemduration","NULL");
                }
            });
        }else {
            /**无排班在节假日及休息日，出勤状态按非考勤计算，标记为休息*/
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("sfxx",CheckBoxEnum.CHECKED.getKey());
        }

        // Only the first work-hour item is used. Its qyrl is passed to Utils.getDateType to
        // recompute rqlx; the new value decides only the branch below, while recordParam keeps the
        // earlier day type.
        if (workHourItems != null && workHourItems.size() > 0){
            String hsgsdrqlx = Util.null2String(workHourItems.get(0).get("hsgsdrqlx"));
            rqlx = Utils.getDateType(analysisDate, Util.null2String(workHourItems.get(0).get("qyrl")));
            // This writes into the caller's params map, so the work-hour service receives
            // workHourItem alongside the original keys.
            params.put("workHourItem",workHourItems.get(0));
            // hsgsdrqlx is a comma-separated list of day types, and ifContainStr tests whether
            // rqlx is one of them. When it is, hourService takes over and this method writes no
            // record of its own.
            if (CommonUtil.ifContainStr(hsgsdrqlx,rqlx,",")){
                hourService.excuteByWorkHour(params);
            }else {
                // Otherwise the no-schedule record is written. recordDataList stays empty on
                // holidays and rest days, and holds the NO_SCHEDULING row on work days.
                recordParam.put("recordData",recordDataList);
                utilService.recordItem(recordParam);
            }
        }else {
            recordParam.put("recordData",recordDataList);
            utilService.recordItem(recordParam);
        }

        return false;
    }

    /**
     * Delegates unchanged to AllowanceService.
     */
    public Map<String,Object> allowanceHandle(Map<String,Object> params){
        return allowanceService.allowanceHandle(params);
    }

    /**
     * Delegates unchanged to AllowanceService.removeAbnormal.
     */
    public Map<String,Object> removeAbnormal(Map<String,Object> params){
        return allowanceService.removeAbnormal(params);
    }

    /**
     * Delegates unchanged to the leave service.
     */
    public Map<String,Object> getAskForLeave(Map<String,Object> params){
        return askForLeaveService.getAskForLeave(params);
    }

    /**
     * Delegates unchanged to the evection service.
     */
    public Map<String,Object> getEvection(Map<String,Object> params){
        return evectionService.getEvection(params);
    }

    /**
     * Overwrites the data, time map, duration and status keys of the caller's map in place,
     * marking the day as rest (sfxx checked) and not attended (cqzt unchecked). Any other keys the
     * caller put in the map pass through to recordItem untouched.
     */
    public void recordRest(Map<String,Object> recordParam){
        recordParam.put("recordData",Lists.newArrayList());
        recordParam.put("recordDataTime",Maps.newHashMap());
        recordParam.put("attendanceDuration",0);
        recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
        recordParam.put("sfxx",CheckBoxEnum.CHECKED.getKey());
        utilService.recordItem(recordParam);
    }
}
