/*
 * Works out one employee's attendance for one date under a comprehensive working-hour rule.
 * excuteByWorkHour reads the rule from workHourItem and stops early when the date's type is not in
 * the configured list. Otherwise getClockInDataByRule filters, sorts, de-duplicates and rounds the
 * clock-in records, and getDurationMinute sums the minutes of each in/out pair. From that total it
 * derives missing-clock, late and early-leave items and a capped attendance-hour figure, then
 * passes them with getRecordDataTime's j/c time map to utilService.recordItem.
 * getClockInDataByRule writes the rounded start time into the first record map itself, which is
 * the same map object held in the caller's clockInTimeCollect list.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.LeaveEarlyItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.UtilService;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.SystemItemEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 综合工时效验
 */
public class ComprehensiveWorkingHourServiceImpl extends Service implements ComprehensiveWorkingHourService {
    private static final Logger log = LoggerFactory.getLogger(ComprehensiveWorkingHourServiceImpl.class);
    /**
     * Used only at the end of excuteByWorkHour, to persist the assembled record parameter.
     */
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);

    /**
     * Returns a map with "excute" false and a "message" when the date type is excluded; otherwise
     * it persists the record and returns "excute" true with the "recordParam" it sent. Day-length
     * and cap settings are parsed with Double.valueOf and Integer.valueOf, so an empty rgzscyq,
     * ljcqscdhsfzs or rzcgzsc throws NumberFormatException.
     */
    @Override
    public Map<String, Object> excuteByWorkHour(Map<String, Object> param) {
        Map<String, Object> resultMap = Maps.newHashMap();
        List<Map<String, Object>> clockInTimeList = (List) param.get("clockInTimeCollect");
        String analysisDate = Util.null2String(param.get("analysisDate"));
        String userId = Util.null2String(param.get("userId"));
        List<Map<String, Object>> attendanceItems = (List) param.get("attendanceItems");
        Map<String, Object> workHourItem = (Map<String, Object>) param.get("workHourItem");
        // 是否记录卡点迟到/早退/缺卡
        String rgzscbzhsyc = Util.null2String(workHourItem.get("rgzscbzhsyc"));
        // 最晚打卡报到时间
        String rzwdkbdsj = Util.null2String(workHourItem.get("rzwdkbdsj"));
        // 日工作时长要求(h)
        double rgzscyq = Double.valueOf(Util.null2String((workHourItem.get("rgzscyq"))));
        // 累计出勤时长的取整分钟数(min)
        int ljcqscdhsfzs = Integer.valueOf(Util.null2String(workHourItem.get("ljcqscdhsfzs")));
        // 超出日工作时长要求计入出勤时长
        String ccrgzscyqjrcqsc = Util.null2String(workHourItem.get("ccrgzscyqjrcqsc"));
        // 日最长工作时长
        double rzcgzsc = Double.valueOf(Util.null2String(workHourItem.get("rzcgzsc")));
        //核算工时的日期类型
        String hsgsdrqlx = Util.null2String(workHourItem.get("hsgsdrqlx"));

        // Attendance status flag; it switches to checked further down only when at least one
        // abnormal item was collected.
        String cqzt = CheckBoxEnum.UNCHECKED.getKey();
        //判断日期类型
        String rqlx = Utils.getDateType(analysisDate, Util.null2String(workHourItem.get("qyrl")));
        //判断当前执行日期的日期类型是否在设置项内
        if (!CommonUtil.ifContainStr(hsgsdrqlx, rqlx, ",")) {
            // Nothing is recorded for a date whose type is not configured, so no attendance row is
            // written for it.
            log.debug("userId :[{}],analysisDate :[{}] 综合工时执行的日期不在设置的日期类型内", userId, analysisDate);
            resultMap.put("message", "综合工时执行的日期不在设置的日期类型内");
            resultMap.put("excute", false);
            return resultMap;
        }


        //卡点异常记录集合
        List<Map<String, Object>> recordDataList = Lists.newArrayList();

        //获取符合时间范围内的打卡记录数据
        clockInTimeList = getClockInDataByRule(param);

        //实际的卡点工作时长
        int betweenMinute = getDurationMinute(clockInTimeList);

        // Missing-clock items are raised only when rgzscbzhsyc is checked. With no records two
        // items of duration 1 are added, one for each end of the day; with a single record, or a
        // zero-minute span, one item is added.
        if (betweenMinute == 0 || clockInTimeList.size() == 0 || clockInTimeList.size() == 1) {
            if (rgzscbzhsyc.equals(CheckBoxEnum.CHECKED.getKey())) {
                if (clockInTimeList.size() == 0) {
                    //没打卡记录，上下班都缺卡
                    Map<String, Object> itemMap = Maps.newHashMap();
                    //缺卡
                    itemMap.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
                    itemMap.put("itemduration", "1");
                    Map<String, Object> itemMap1 = Maps.newHashMap();
                    //缺卡
                    itemMap1.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
                    itemMap1.put("itemduration", "1");
                    recordDataList.add(itemMap);
                    recordDataList.add(itemMap1);
                } else {
                    //有打卡记录但不足一对，缺一次卡
                    Map<String, Object> itemMap = Maps.newHashMap();
                    //缺卡
                    itemMap.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
                    itemMap.put("itemduration", "1");
                    recordDataList.add(itemMap);
                }
            }
        }
        //按取整分钟数调整实际工作时长，并转换为小时
        double adjustBetWeenMinute = Utils.getItemdurationDown(ljcqscdhsfzs, AccountingUnitEnum.MINUTES.getKey(), betweenMinute, AccountingUnitEnum.MINUTES);

        // Converts the rounded minutes to hours at two decimals, half up; for example 450 becomes
        // 7.50 and 487 becomes 8.12.
        double adjustBetweenHour = new BigDecimal(adjustBetWeenMinute).divide(new BigDecimal(60), 2, RoundingMode.HALF_UP).doubleValue();
        log.debug("betweenMinute : [{}],adjustBetWeenMinute: [{}],betweenHour:[{}]"
                , betweenMinute, adjustBetWeenMinute, adjustBetweenHour);
        // Lateness and early leave are judged only when at least one in/out pair survived the
        // filtering.
        if (clockInTimeList.size() > 1) {

            // 首次打卡时间
            String reportTime = clockInTimeList.get(0).get("signdate") + " " + clockInTimeList.get(0).get("signtime");

            // 迟到时长(分钟)
            int lateDurationTime = 0;
            // 早退时长(分钟)
            int earlyLeaveMinute = 0;

            // This map is shared by the late and early-leave lookups; "time" is overwritten before
            // each command runs.
            Map<String, Object> abnormalParams = Maps.newHashMap();
            abnormalParams.put("attendanceItems", attendanceItems);
            abnormalParams.put("rqlx", rqlx);
            abnormalParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());

            // 最晚打卡报到时间不为空
            if (!"".equals(rzwdkbdsj)) {
                // 获取到的打卡时间大于迟到起算时间
                String lastReportTime = Utils.installTime(analysisDate, rzwdkbdsj);
                // Lateness is the minutes from the latest allowed report time on the analysis date
                // to the first clock-in. With rzwdkbdsj 09:00 and a first punch at 09:20,
                // lateDurationTime is 20. If rzwdkbdsj is blank, lateness stays 0.
                if (Utils.dateGreaterThan(reportTime, lastReportTime)) {
                    // 计算超过起算时间范围的分钟数
                    lateDurationTime = DateUtil.getBetWeenMinutes(lastReportTime, reportTime);
                }
            }
            // Early leave is the shortfall against the daily requirement after adding the late
            // minutes back, so a late start is not also counted as leaving early. The raw
            // betweenMinute is used here, not the rounded value. Example: rgzscyq 8 gives 480;
            // worked 420 plus late 20 is 440, so earlyLeaveMinute is 40.
            if (betweenMinute + lateDurationTime < rgzscyq * 60) {
                earlyLeaveMinute = Double.valueOf(rgzscyq * 60 - (betweenMinute + lateDurationTime)).intValue();
            }
            log.debug("lateDurationTime : [{}],earlyLeaveMinute:[{}]", lateDurationTime, earlyLeaveMinute);

            // 异常开关
            if (rgzscbzhsyc.equals(CheckBoxEnum.CHECKED.getKey())) {
                if (lateDurationTime > 0) {
                    abnormalParams.put("time", lateDurationTime);
                    // The item is looked up in order: the late-arrival command, then the
                    // absenteeism command, then any attendance item keyed MISSING_ABSENTEEISM.
                    // Only the first match is used, and nothing is recorded if all three come back
                    // empty.
                    Map<String, Object> result = commandExecutor.execute(new BeLateItemCmd(abnormalParams));
                    List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
                    if (workTimeBeLateItems.size() == 0) {
                        workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(abnormalParams)).get("attendanceItems");
                    }
                    if (workTimeBeLateItems.size() == 0) {
                        workTimeBeLateItems = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
                    }
                    if (workTimeBeLateItems.size() > 0) {
                        // The chosen item's hsl and hsdw decide how the late minutes convert into
                        // its duration; an empty hsl throws NumberFormatException.
                        double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                        String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
                        double itemduration = Utils.getItemduration(hsl, hsdw, lateDurationTime, AccountingUnitEnum.MINUTES);
                        Map<String, Object> itemMap = Maps.newHashMap();
                        itemMap.put("item", workTimeBeLateItems.get(0).get("key"));
                        itemMap.put("itemduration", itemduration);
                        recordDataList.add(itemMap);
                    }
                }
                if (earlyLeaveMinute > 0) {
                    abnormalParams.put("time", earlyLeaveMinute);
                    // Same fallback chain as for lateness, but starting with the early-leave
                    // command and converting earlyLeaveMinute.
                    Map<String, Object> result = commandExecutor.execute(new LeaveEarlyItemCmd(abnormalParams));
                    List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
                    if (workTimeBeLateItems.size() == 0) {
                        workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(abnormalParams)).get("attendanceItems");
                    }
                    if (workTimeBeLateItems.size() == 0) {
                        workTimeBeLateItems = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
                    }
                    if (workTimeBeLateItems.size() > 0) {
                        double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                        String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
                        double itemduration = Utils.getItemduration(hsl, hsdw, earlyLeaveMinute, AccountingUnitEnum.MINUTES);
                        Map<String, Object> itemMap = Maps.newHashMap();
                        itemMap.put("item", workTimeBeLateItems.get(0).get("key"));
                        itemMap.put("itemduration", itemduration);
                        recordDataList.add(itemMap);
                    }
                }
            }
        }


        // 出勤时长上限：计入超出部分时取日最长工作时长，否则取日工作时长要求
        if (CheckBoxEnum.CHECKED.getKey().equals(ccrgzscyqjrcqsc)) {
            // With the overflow option checked, hours may run past the daily requirement up to
            // rzcgzsc. For example, 10.5 worked with rzcgzsc 10 records 10.
            if (adjustBetweenHour > rzcgzsc) {
                adjustBetweenHour = rzcgzsc;
            }
        } else {
            // Without the option, hours are cut at the daily requirement; 8.75 worked against
            // rgzscyq 8 records 8.
            if (adjustBetweenHour > rgzscyq) {
                adjustBetweenHour = rgzscyq;
            }
        }


        if (recordDataList.size() > 0) {
            cqzt = CheckBoxEnum.CHECKED.getKey();
        }

        Map<String, Object> recordParam = Maps.newHashMap();
        recordParam.put("userId", userId);
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("recordData", recordDataList);
        recordParam.put("rqlx", rqlx);
        // No shift applies under comprehensive hours, so the class information is an empty list.
        recordParam.put("classInfo", Lists.newArrayList());
        // Built from the processed list, so the recorded punch times include any start-time
        // rounding.
        recordParam.put("recordDataTime", getRecordDataTime(clockInTimeList));
        recordParam.put("attendanceDuration", adjustBetweenHour);
        recordParam.put("formmodeIdMap", Utils.getFormmodeIdMap());
        recordParam.put("cqzt", cqzt);
        resultMap.put("recordParam", recordParam);
        // The record is persisted before the result is returned; the caller receives the same
        // recordParam that was written.
        utilService.recordItem(recordParam);
        resultMap.put("excute", true);


        return resultMap;
    }


    /**
     * Produces the clock-in records that count for the day as a list of in/out pairs. It keeps
     * only records inside the window, sorts them by time and reduces them by rule rgzscjsgz, then
     * rounds the first time up by rule dzsbksd. A value of rgzscjsgz other than "0" or "1", with
     * two or more records in the window, yields an empty list.
     */
    public List<Map<String, Object>> getClockInDataByRule(Map<String, Object> param) {
        List<Map<String, Object>> clockInTimeList = (List) param.get("clockInTimeCollect");
        String analysisDate = Util.null2String(param.get("analysisDate"));
        Map<String, Object> workHourItem = (Map<String, Object>) param.get("workHourItem");
        // 打卡时间范围的开始时间
        String zzdksbdkssj = Util.null2String(workHourItem.get("zzdksbdkssj"));
        // 打卡时间范围的结束时间
        String zwdkxbdkssj = Util.null2String(workHourItem.get("zwdkxbdkssj"));
        // 日工作时长计算规则
        String rgzscjsgz = Util.null2String(workHourItem.get("rgzscjsgz"));
        // 当首次卡点开始时处理规则
        String dzsbksd = Util.null2String(workHourItem.get("dzsbksd"));
        // Minimum gap in minutes between kept punches for rule "1"; it defaults to 1 when not
        // configured.
        int wdkhlfzs = Util.null2String(workHourItem.get("wdkhlfzs")).equals("") ? 1 : Integer.valueOf(Util.null2String(workHourItem.get("wdkhlfzs")));

        String startTime = analysisDate + " " + zzdksbdkssj;
        String endTime = analysisDate + " " + zwdkxbdkssj;
        //结束时间为空时，取次日开始时间的前一分钟
        if ("".equals(zwdkxbdkssj)) {
            // With no end time, the window ends one minute before the next day's start. A start of
            // 06:00 gives an end of 05:59 on the following day.
            endTime = DateUtil.AfterDay(analysisDate, 1L) + " " + zzdksbdkssj;
            //取时间减一分钟
            endTime = DateUtil.beforeMinutes(endTime, 1);
        }

        //结束时间不晚于开始时间时，结束时间落在次日
        if (DateUtil.getTime(startTime).compareTo(DateUtil.getTime(endTime)) >= 0) {
            // An end not later than the start means the window crosses midnight; for example 22:00
            // to 06:00 ends at 06:00 the next day.
            endTime = DateUtil.AfterDay(analysisDate, 1L) + " " + zwdkxbdkssj;
        }
        final String finalEndTime = endTime;
        //只保留时间范围内的打卡记录
        clockInTimeList = clockInTimeList.stream().filter(e -> {
            String signdate = Util.null2String(e.get("signdate"));
            String signtime = Util.null2String(e.get("signtime"));
            String time3 = signdate + " " + signtime;
            // Both window bounds are inclusive, so a punch exactly at the start or end is kept.
            return (DateUtil.getTime(startTime).compareTo(DateUtil.getTime(time3)) <= 0 && DateUtil.getTime(finalEndTime).compareTo(DateUtil.getTime(time3)) >= 0);
        }).collect(Collectors.toList());

        // 按打卡时间升序排序
        clockInTimeList = clockInTimeList.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("signdate") + " " + e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        // Zero or one record returns here, skipping both the reduction and the start-time
        // rounding.
        if (clockInTimeList.size() == 0 || clockInTimeList.size() == 1) {
            return clockInTimeList;


        }

        List<Map<String, Object>> newClockInTimeList = Lists.newArrayList();

        // Rule "0" keeps only the earliest and latest punch, giving a single pair.
        if ("0".equals(rgzscjsgz)) {
            //取最早和最晚的
            newClockInTimeList.add(clockInTimeList.get(0));
            newClockInTimeList.add(clockInTimeList.get(clockInTimeList.size() - 1));
        } else if ("1".equals(rgzscjsgz)) {
            if (clockInTimeList.size() > 1) {
                Set<Map<String, Object>> needRemoveData = Sets.newHashSet();
                // Each record is compared with every later one, including ones already marked, and
                // any later record within wdkhlfzs minutes is marked. With gap 5, punches at
                // 08:00, 08:03 and 08:06 mark 08:03 (3 minutes after 08:00) and also 08:06 (3
                // minutes after 08:03), leaving only 08:00.
                for (int i = 0; i < clockInTimeList.size() - 1; i++) {
                    //先求出前一条的打卡时间
                    String time1 = clockInTimeList.get(i).get("signdate") + " " + clockInTimeList.get(i).get("signtime");
                    //去和后面的打卡记录求时间差
                    for (int j = i + 1; j < clockInTimeList.size(); j++) {
                        String time2 = clockInTimeList.get(j).get("signdate") + " " + clockInTimeList.get(j).get("signtime");
                        if (DateUtil.getBetWeenMinutes(time1, time2) < wdkhlfzs) {
                            //时间间隔小于设置的间隔，丢弃后面的一条记录
                            needRemoveData.add(clockInTimeList.get(j));
                        }
                    }
                }
                //剔除要删除的数据
                for (Map<String, Object> map : needRemoveData) {
                    // Removal goes by map equality, so a surviving record whose fields equal a
                    // marked one would also be removed.
                    clockInTimeList.remove(map);
                }

            }
            //如果是奇数条则去掉最后一条
            if (clockInTimeList.size() % 2 == 1) {
                // An odd count drops the latest punch so that the records form whole in/out pairs.
                clockInTimeList.remove(clockInTimeList.size() - 1);
                newClockInTimeList = clockInTimeList;
            } else {
                newClockInTimeList = clockInTimeList;
            }


        }
        if (newClockInTimeList.size() > 0) {
            String time = newClockInTimeList.get(0).get("signdate") + " " + newClockInTimeList.get(0).get("signtime");
            // The rounding below works on the first kept punch, which is the start of the first
            // pair.
            int minute = DateUtil.getTime(time).getMinute();
            int hour = DateUtil.getTime(time).getHour();

            // Rule "1" rounds up to the next whole hour, so 08:10 becomes 09:00 and 08:00 is
            // unchanged. Rule "2" rounds up to the next half hour, so 08:10 becomes 08:30 and
            // 08:40 becomes 09:00. Rule "3" rounds up to the next quarter hour, so 08:10 becomes
            // 08:15 and 08:50 wraps to 09:00. Any other value leaves the time as it is.
            if ("1".equals(dzsbksd)) {
                //如果定义开始时间为整点，则上班打卡时间进位
                //分钟不为0则进位
                if (minute > 0) {
                    hour++;
                }

                String hourstr = DateUtil.getTimeStr(hour);

                newClockInTimeList.get(0).put("signtime", hourstr + ":00");
            } else if ("2".equals(dzsbksd)) {
                //如果定义开始时间为半点，则上班打卡时间进位到下一个半点或整点
                String minuteStr = "00";
                if (minute > 0 && minute <= 30) {
                    minuteStr = "30";
                } else if (minute > 30) {
                    minuteStr = "00";
                    hour++;
                }
                String hourstr = DateUtil.getTimeStr(hour);

                newClockInTimeList.get(0).put("signtime", hourstr + ":" + minuteStr);
            } else if ("3".equals(dzsbksd)) {
                // 如果当首打卡开始定义时间为15分钟进位，则上班打卡时间进位
                //取余，进位所需要的差值
                if ((minute % 15) > 0) {

                    minute = (minute / 15) * 15 + 15;
                    if (minute == 60) {
                        //分钟进位重置为0，小时加1
                        minute = 0;
                        hour++;
                    }
                }
                String hourstr = DateUtil.getTimeStr(hour);
                String minutestr = DateUtil.getTimeStr(minute);

                newClockInTimeList.get(0).put("signtime", hourstr + ":" + minutestr);
            }
            // Rounding past 23:00 can push the hour to 24, for example 23:40 under rule "1". That
            // case is rewritten as 00:00 on the following day so the time string stays valid.
            if (hour == 24) {
                //进位到24点时为次日0点
                newClockInTimeList.get(0).put("signdate", DateUtil.AfterDay(time, 1L));
                newClockInTimeList.get(0).put("signtime", "00:00");
            }
            if (newClockInTimeList.size() > 1) {
                //校验一下第一次签到时间和第二次签到时间，如果第一次签到时间大于等于第二次签到时间，则都丢弃
                String firstSignDate = newClockInTimeList.get(0).get("signdate") + " " + newClockInTimeList.get(0).get("signtime");
                String twoSignDate = newClockInTimeList.get(1).get("signdate") + " " + newClockInTimeList.get(1).get("signtime");

                // Rounding can move the start to or past the first end. With 08:10 and 08:50 under
                // rule "1", the start becomes 09:00, so both punches of that pair are removed and
                // any later pairs move up.
                if (DateUtil.getTime(firstSignDate).compareTo(DateUtil.getTime(twoSignDate)) >= 0) {
                    newClockInTimeList.remove(0);
                    newClockInTimeList.remove(0);
                }
            }

        }
        log.debug("newClockInTimeList : [{}]", newClockInTimeList);
        return newClockInTimeList;
    }

    /**
     * 卡点时长(分钟）
     **/
    public int getDurationMinute(List<Map<String, Object>> clockInTimeList) {
        // Empty input yields 0, which excuteByWorkHour treats as a day with missing clock-ins.
        if (clockInTimeList.size() == 0) {
            //无打卡记录，实际卡点时长为0
            return 0;
        }

        // Only whole pairs are counted, so a trailing unpaired record is ignored and a single
        // record yields 0. Pairs 08:00–12:00 and 13:00–17:30 sum to 240 + 270 = 510 minutes.
        int logarithm = clockInTimeList.size() / 2;
        int betweenMinute = 0;
        for (int i = 0; i < logarithm; i++) {
            //按两条一组计算上班卡和下班卡
            //卡点序号 0-1 2-3 4-5
            int index1 = i * 2;
            int index2 = index1 + 1;
            //当前次的上班时间
            String time1 = clockInTimeList.get(index1).get("signdate") + " " + clockInTimeList.get(index1).get("signtime");
            //当前次的下班时间
            String time2 = clockInTimeList.get(index2).get("signdate") + " " + clockInTimeList.get(index2).get("signtime");
            //累计每次上下班间隔时间
            betweenMinute += DateUtil.getBetWeenMinutes(time1, time2);
        }
        log.debug("betweenMinute : [{}]", betweenMinute);
        return betweenMinute;
    }

    /**
     * 形成开始和结束卡点时间json
     **/
    public Map<String, Object> getRecordDataTime(List<Map<String, Object>> clockInTimeList) {
        Map<String, Object> resultMap = Maps.newHashMap();
        // An empty list gives an empty map, and a single record is stored as j1 only, with no
        // matching c1.
        if (clockInTimeList.size() == 0) {
            return resultMap;
        } else if (clockInTimeList.size() == 1) {
            //只有一条时将第一条数据填充为上班时间
            resultMap.put("j1", clockInTimeList.get(0).get("signdate") + " " + clockInTimeList.get(0).get("signtime"));
            return resultMap;
        }
        // Pair i is stored as j(i+1) for its start and c(i+1) for its end. Four records produce
        // the keys j1, c1, j2 and c2, each holding a "date time" string.
        int logarithm = clockInTimeList.size() / 2;
        for (int i = 0; i < logarithm; i++) {
            //按两条一组记录上班卡和下班卡
            //卡点序号 0-1 2-3 4-5
            int index1 = i * 2;
            int index2 = index1 + 1;
            //当前次的上班时间
            resultMap.put("j" + (i + 1), clockInTimeList.get(index1).get("signdate") + " " + clockInTimeList.get(index1).get("signtime"));
            //当前次的下班时间
            resultMap.put("c" + (i + 1), clockInTimeList.get(index2).get("signdate") + " " + clockInTimeList.get(index2).get("signtime"));
        }
        log.debug("betweenMinute : [{}]", resultMap);
        return resultMap;
    }


}
