/*
 * Works out the overtime minutes for one analysis date from the schedule entry in scheduleMap and
 * the first entry of the overtime rule list. It takes the scheduled start and end, and can swap in
 * the matching clock records as the real start and end. The rated hours, turned into minutes, are
 * raised by early-in and late-out time when the rule allows it. The total then loses late and
 * early-leave deductions, leave and business-trip overlap, and dinner time when the rule allows
 * it, and it can be capped at the rated hours. A missing required punch stops the work early with
 * jbsc "0".
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.workovertime;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 根据考勤规则计算加班时长命令对象
 */
public class GetOvertimeDurationCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(GetOvertimeDurationCmd.class);

    public GetOvertimeDurationCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        // 请假流程
        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>) params.get("askForLeaveList");
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>) params.get("askForLeaveItems");
        // 出差流程
        List<Map<String, Object>> evectionList = (List<Map<String, Object>>) params.get("evectionList");
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>) params.get("evectionItems");
        // 请假抵消异常
        List<Map<String, Object>> offsetAskForLeaveAnomaly = (List<Map<String, Object>>) params.get("offsetAskForLeaveAnomaly");
        //出差抵消异常
        List<Map<String, Object>> offsetEvectionAnomaly = (List<Map<String, Object>>) params.get("offsetEvectionAnomaly");
        //异常打卡信息
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        List<Map<String, Object>> notRecordAbnormalClockInList = (List<Map<String, Object>>) params.get("notRecordAbnormalClockInList");
        List<Map<String, Object>> workOverTimeItems = (List<Map<String, Object>>) params.get("workTimeBeLateItems");
        // 打卡记录
        Map<String, Map<String, Object>> clcokInTimeMap = (Map<String, Map<String, Object>>) params.get("clcokInTimeMap");
        Map<String, Object> scheduleMap = (Map<String, Object>) params.get("scheduleMap");

        // The caller's abnormal list is extended in place, so the late and early lookups below
        // also see the non-recorded abnormal punches.
        abnormalClockInList.addAll(notRecordAbnormalClockInList);

        // Leave and trip offset anomalies are merged here; any entry at the start or end point
        // cancels the gap-based deduction for that side.
        List<Map<String, Object>> anomalyList = Lists.newArrayList();
        anomalyList.addAll(offsetEvectionAnomaly);
        anomalyList.addAll(offsetAskForLeaveAnomaly);

        String bdlx = Util.null2String(scheduleMap.get("bdlx"));

        Map<String, Object> getWorkOverTimeParam = Maps.newHashMap();

//======================算出加班起始时间，结束时间========================================
        String kssj = Utils.getkssjTime(scheduleMap, analysisDate);
        String jssj = Utils.getjssjTime(scheduleMap, analysisDate);
        String realityStartTime = "";
        String realityEndime = "";
        getWorkOverTimeParam.put("attendanceItems", attendanceItems);
        getWorkOverTimeParam.put("rqlx", scheduleMap.get("rqlx"));

        // ksdk and jsdk must be present, because toString on a missing value throws.
        String ksjbbxydk = scheduleMap.get("ksdk").toString();
        String jsjbbxydk = scheduleMap.get("jsdk").toString();
        // edxss is parsed as a number of hours, and an empty value throws NumberFormatException.
        double jbsc = Double.valueOf(Util.null2String(scheduleMap.get("edxss")));
        String tqdkjrjb = Util.null2String(workOverTimeItems.get(0).get("tqdkjrjb"));
        String thdkjrjb = Util.null2String(workOverTimeItems.get(0).get("thdkjrjb"));
        String jbscbdccsqsc = Util.null2String(workOverTimeItems.get(0).get("jbscbdccsqsc"));
        String zdkcjcxxsc = Util.null2String(workOverTimeItems.get(0).get("zdkcjcxxsc"));

        String jbwdhlfzs = Util.null2String(workOverTimeItems.get(0).get("jbwdhlfzs")).equals("") ? "0" : Util.null2String(workOverTimeItems.get(0).get("jbwdhlfzs"));
        String jbzzhlfzs = Util.null2String(workOverTimeItems.get(0).get("jbzzhlfzs")).equals("") ? "0" : Util.null2String(workOverTimeItems.get(0).get("jbzzhlfzs"));


        // With a required start punch, the clock record is looked up by the exact scheduled start
        // string. If it is absent, the method returns at once with the string "0" and puts no real
        // start or end into the result.
        if (CheckBoxEnum.CHECKED.getKey().equals(ksjbbxydk)) {
            Map<String, Object> clcokInTimeData = clcokInTimeMap.get(kssj);
            if (clcokInTimeData == null) {
                log.debug("加班开始时间漏卡: {},clcokInTimeData:{}", kssj, clcokInTimeMap);
                resultMap.put("jbsc", "0");
                return resultMap;
            }
            String hourTime = clcokInTimeData.get("signtime").toString();
            // The sign time is cut to hours and minutes, so "18:05:32" becomes "18:05" before it
            // is joined to signdate with a space.
            if (hourTime.length() > 5) {
                hourTime = hourTime.substring(0, 5);
            }
            String signTime = clcokInTimeData.get("signdate") + " " + hourTime;
            realityStartTime = signTime;
        } else {
            // Without a required punch the real start equals the scheduled one, so neither early
            // credit nor a late gap can arise on this side.
            realityStartTime = kssj;
        }
        if (CheckBoxEnum.CHECKED.getKey().equals(jsjbbxydk)) {
            Map<String, Object> clcokInTimeData = clcokInTimeMap.get(jssj);
            if (clcokInTimeData == null) {
                log.debug("加班结束时间漏卡: {},clcokInTimeData:{}", jssj, clcokInTimeData);
                resultMap.put("jbsc", "0");
                return resultMap;
            }
            String hourTime = clcokInTimeData.get("signtime").toString();
            if (hourTime.length() > 5) {
                hourTime = hourTime.substring(0, 5);
            }
            String signTime = clcokInTimeData.get("signdate") + " " + hourTime;
            realityEndime = signTime;
        } else {
            realityEndime = jssj;
        }
//=================================计算加班时长，分钟==================================
        jbsc = jbsc * 60;
        // Early-in minutes count only when the early-credit flag and the required-punch flag are
        // both checked and the punch is before the scheduled start.
        if (CheckBoxEnum.CHECKED.getKey().equals(tqdkjrjb) && CheckBoxEnum.CHECKED.getKey().equals(ksjbbxydk) && DateUtil.getTime(realityStartTime).compareTo(DateUtil.getTime(kssj)) < 0) {
            jbsc = jbsc + DateUtil.getBetWeenMinutes(realityStartTime, kssj);
        }
        if (CheckBoxEnum.CHECKED.getKey().equals(thdkjrjb) && CheckBoxEnum.CHECKED.getKey().equals(jsjbbxydk) && DateUtil.getTime(realityEndime).compareTo(DateUtil.getTime(jssj)) > 0) {
            jbsc = jbsc + DateUtil.getBetWeenMinutes(jssj, realityEndime);
        }
//======================================= 查询迟到异常打卡=================================================
        List<Map<String, Object>> beLateAbnormal = abnormalClockInList.stream().filter(e -> e.get("pointTime").equals(kssj)).collect(Collectors.toList());
        double beLateTime = 0;
        if (beLateAbnormal.size() > 0) {
            String hsdw = Util.null2String(beLateAbnormal.get(0).get("hsdw"));
            String itemduration = Util.null2String(beLateAbnormal.get(0).get("itemduration"));
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) beLateAbnormal.get(0).get("itemType");
            // A missing-card record, or one whose unit is once, deducts all the minutes counted so
            // far. A unit not matched below deducts nothing.
            if (itemType == AttendanceItemTypeEnum.MISSE_CARD) {
                beLateTime = jbsc;
            } else {
                if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
                    // A day unit is converted through the rated length edsc. With edsc 8 and
                    // itemduration 0.5, the deduction is 8 × 60 × 0.5 = 240 minutes.
                    beLateTime = (Double.valueOf(scheduleMap.get("edsc").toString())) * 60 * (Double.valueOf(itemduration));
                } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
                    beLateTime = Double.valueOf(itemduration) * 60;
                } else if (AccountingUnitEnum.MINUTES.getKey().equals(hsdw)) {
                    beLateTime = Double.valueOf(itemduration);
                } else if (AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
                    beLateTime = jbsc;
                }
            }
        } else {
            // With no abnormal record, the gap between the scheduled and the real start is the
            // lateness. It is dropped when it is below the grace minutes, so 7 minutes against a
            // grace of 10 gives 0, or when an offset anomaly sits at the start point.
            if (DateUtil.getTime(realityStartTime).compareTo(DateUtil.getTime(kssj)) > 0) {
                beLateTime = DateUtil.getBetWeenMinutes(kssj, realityStartTime);
                List<Map<String, Object>> collect1 = anomalyList.stream().filter(e -> e.get("pointTime").equals(kssj)).collect(Collectors.toList());
                // Integer.valueOf needs a whole number, so a grace value such as "10.5" throws.
                if (!"".equals(jbwdhlfzs) && beLateTime < Integer.valueOf(jbwdhlfzs)) {
                    beLateTime = 0;
                }
                if (collect1.size() > 0) {
                    beLateTime = 0;
                }
            }
        }
//========================================= 查询早退异常打卡==================================================
        List<Map<String, Object>> leaveEarlyAbnormal = abnormalClockInList.stream().filter(e -> e.get("pointTime").equals(jssj)).collect(Collectors.toList());
        double leaveElaryTime = 0;
        if (leaveEarlyAbnormal.size() > 0) {
            String hsdw = Util.null2String(leaveEarlyAbnormal.get(0).get("hsdw"));
            String itemduration = Util.null2String(leaveEarlyAbnormal.get(0).get("itemduration"));
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) leaveEarlyAbnormal.get(0).get("itemType");
            if (itemType == AttendanceItemTypeEnum.MISSE_CARD) {
                leaveElaryTime = jbsc;
            } else {
                if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
                    leaveElaryTime = (Double.valueOf(scheduleMap.get("edsc").toString())) * 60 * (Double.valueOf(itemduration));
                } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
                    leaveElaryTime = Double.valueOf(itemduration) * 60;
                } else if (AccountingUnitEnum.MINUTES.getKey().equals(hsdw)) {
                    leaveElaryTime = Double.valueOf(itemduration);
                } else if (AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
                    leaveElaryTime = jbsc;
                }
            }
        } else {
            // Early leave is the gap from the real end back to the scheduled end, and it only
            // arises when the end punch is required and lands before jssj.
            if (DateUtil.getTime(realityEndime).compareTo(DateUtil.getTime(jssj)) < 0) {
                leaveElaryTime = DateUtil.getBetWeenMinutes(realityEndime, jssj);
                List<Map<String, Object>> collect2 = anomalyList.stream().filter(e -> e.get("pointTime").equals(jssj)).collect(Collectors.toList());
                if (!"".equals(jbzzhlfzs) && leaveElaryTime < Integer.valueOf(jbzzhlfzs)) {
                    leaveElaryTime = 0;
                }
                if (collect2.size() > 0) {
                    leaveElaryTime = 0;
                }
            }
        }
//========================================== 计算所有请假时长==================================================
        int askForLeaveTime = removeAskForLeave(realityStartTime, realityEndime, Util.null2String(getWorkOverTimeParam.get("workfor")), bdlx, askForLeaveList, askForLeaveItems, offsetAskForLeaveAnomaly);
//============================================计算所有出差时长================================================
        int evectionTime = removeEvection(realityStartTime, realityEndime, Util.null2String(getWorkOverTimeParam.get("workfor")), bdlx, evectionList, evectionItems, offsetEvectionAnomaly);
        // Dinner time is always computed but is only subtracted when zdkcjcxxsc is checked.
        int dinnerTime = Utils.dinnerTime(realityStartTime, realityEndime, scheduleResult, analysisDate);


        log.debug("未扣减过的加班时长: {}", jbsc);
        log.debug("beLateTime :[{}],leaveElaryTime :[{}],askForLeaveTime:[{}],evectionTime:[{}],dinnerTime:[{}]", beLateTime, leaveElaryTime, askForLeaveTime, evectionTime, dinnerTime);
        // BigDecimal holds each double exactly during the subtraction, and intValue then drops the
        // fraction, so 150 − 7.5 gives 142. The result can be negative when the deductions exceed
        // the counted minutes.
        BigDecimal jbscbig = new BigDecimal(jbsc);
        if (CheckBoxEnum.CHECKED.getKey().equals(zdkcjcxxsc)) {
            jbsc = jbscbig.subtract(new BigDecimal(beLateTime)).subtract(new BigDecimal(leaveElaryTime)).subtract(new BigDecimal(askForLeaveTime)).subtract(new BigDecimal(evectionTime)).subtract(new BigDecimal(dinnerTime)).intValue();
        } else {
            jbsc = jbscbig.subtract(new BigDecimal(beLateTime)).subtract(new BigDecimal(leaveElaryTime)).subtract(new BigDecimal(askForLeaveTime)).subtract(new BigDecimal(evectionTime)).intValue();
        }
        // When the cap flag is checked, the result is limited to the rated hours in minutes, with
        // edxss 2 giving 120, even if early or late credit was added.
        if (CheckBoxEnum.CHECKED.getKey().equals(jbscbdccsqsc) && jbsc > (Double.valueOf(Util.null2String(scheduleMap.get("edxss"))) * 60)) {
            jbsc = (Double.valueOf(Util.null2String(scheduleMap.get("edxss"))) * 60);
        }
        log.debug("扣减过的加班时长 :[{}]", jbsc);
        // On this path jbsc is stored as a Double, while the missed-punch paths store the string
        // "0".
        resultMap.put("jbsc", jbsc);
        resultMap.put("realityStartTime", realityStartTime);
        resultMap.put("realityEndime", realityEndime);
        return resultMap;
    }


    public int removeAskForLeave(String kssj, String jssj, String workFor, String bdlx, List<Map<String, Object>> askForLeaveList, Map<String, Map<String, Object>> askForLeaveItems, List<Map<String, Object>> offsetAskForLeaveAnomaly) {
        int employTime = 0;
        for (int i = 0; i < askForLeaveList.size(); i++) {
            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));
            Map<String, Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));
            Util.null2String(askForLeaveItem.get("zysd"));
            if (!"".equals(Util.null2String(askForLeaveList.get(i).get("kssj"))) && !"".equals(Util.null2String(askForLeaveList.get(i).get("jssj")))) {
                employTime += Utils.getStartAndEndTime(kssj, jssj, askForLeaveList.get(i));
            } else if (!"".equals(qjsc) && offsetAskForLeaveAnomaly.size() > 0) {
                List<Map<String, Object>> list = offsetAskForLeaveAnomaly.stream().filter(e -> bdlx.equals(e.get("bdlx"))).collect(Collectors.toList());
                employTime += Math.round((list.size() / Double.valueOf(offsetAskForLeaveAnomaly.size())) * Double.valueOf(qjsc) * 60);
            }
        }
        return employTime;
    }

    /**
     * Applies the same two rules as removeAskForLeave to business-trip records. It uses ccsc for
     * the hours, cclx to look up the entry in evectionItems, and the trip offset anomalies for the
     * share, so one matching anomaly of four with ccsc 8 adds 120 minutes.
     */
    public int removeEvection(String kssj, String jssj, String workFor, String bdlx, List<Map<String, Object>> evectionList, Map<String, Map<String, Object>> evectionItems,
                              List<Map<String, Object>> offsetEvectionAnomaly) {
        int evectionTime = 0;
        for (int i = 0; i < evectionList.size(); i++) {
            String ccsc = Util.null2String(evectionList.get(i).get("ccsc"));
            Map<String, Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));
            Util.null2String(evectionItem.get("zysd"));
            if (!"".equals(Util.null2String(evectionList.get(i).get("kssj"))) && !"".equals(Util.null2String(evectionList.get(i).get("jssj")))) {
                evectionTime += Utils.getStartAndEndTime(kssj, jssj, evectionList.get(i));
            } else if (!"".equals(ccsc) && offsetEvectionAnomaly.size() > 0) {
                List<Map<String, Object>> list = offsetEvectionAnomaly.stream().filter(e -> bdlx.equals(e.get("bdlx"))).collect(Collectors.toList());
                evectionTime += Math.round((list.size() / Double.valueOf(offsetEvectionAnomaly.size())) * Double.valueOf(ccsc) * 60);
            }
        }
        return evectionTime;
    }
}
