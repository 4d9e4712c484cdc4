/*
 * Turns the previous day's allowance records into a delay in minutes and applies that delay to a
 * late arrival. allowanceHandle reads the employee's rows with zt=1 for the day before
 * analysisDate and looks up each allowance type's attendance item. Depending on how that item is
 * handled, it either flags the day with "ifnotWork" or adds a scaled minute total into
 * "delayMinute". removeAbnormal reads a delayMinute parameter of that kind and drops the earliest
 * recorded late entry. It then pushes that shift's start later by the delay and, if the new start
 * still falls before the shift end, appends a recomputed late entry to the same list.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.AllowanceService;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.SystemItemEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import weaver.general.Util;

public class AllowanceServiceImpl extends Service implements AllowanceService {

    @Override
    public Map<String, Object> allowanceHandle(Map<String, Object> params) {
        String userId = Util.null2String(params.get("userId"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        Map<String, Object> resultMap = Maps.newHashMap();
        //查询前一天的有效津贴记录
        String sql = "select jtlx,sc,zt from uf_jcl_kq_cqjt where zt=1 and yg=? and rq=?";
        // The lookup is always one day before analysisDate, so allowances earned the previous day
        // affect the analysed day.
        List<Map<String, Object>> allowanceList = DbTools.getSqlToList(sql, userId, DateUtil.beforeDay(analysisDate, 1L));
        // With no allowances the map is empty, so callers find neither "ifnotWork" nor
        // "delayMinute".
        if (allowanceList.size() == 0) {
            return resultMap;
        }
        // The distinct type ids are joined into the IN clause of the item query that follows.
        Set<String> allowances = allowanceList.stream().map(e -> e.get("jtlx").toString()).collect(Collectors.toSet());
        Map<String, List<Map<String, Object>>> allowanceGroupByList = allowanceList.stream().collect(Collectors.groupingBy(e -> e.get("jtlx").toString()));

        /**
         * 查出津贴对应的考勤项目信息 作为计算依据
         */
        sql = "select * from uf_jcl_kq_kqxm where id in (" + String.join(",", allowances) + ")";
        List<Map<String, Object>> itemList = DbTools.getSqlToList(sql);
        // Items are grouped by id so each allowance type can fetch its own item row.
        Map<String, List<Map<String, Object>>> itemGroupbyList = itemList.stream().collect(Collectors.groupingBy(e -> e.get("id").toString()));
        /**
         * 根据处理方式判断是 不参与计算 还是需要折算为分钟
         */
        allowanceGroupByList.entrySet().forEach(e -> {
            String jtlx = e.getKey();
            List<Map<String, Object>> list = e.getValue();
            // Each allowance type is matched to the item row whose id equals it.
            Map<String, Object> item = itemGroupbyList.get(jtlx).get(0);
            String csjthdclfs = Util.null2String(item.get("csjthdclfs"));
            String tcscws = Util.null2String(item.get("tcscws"));
            String hsdw = Util.null2String(item.get("hsdw"));
            // A "1" handling mode sets the flag; the return only ends this type's lambda, so any
            // remaining types are still processed.
            if ("1".equals(csjthdclfs)) {
                //不参与计算
                resultMap.put("ifnotWork", "true");
                return;
            } else if ("2".equals(csjthdclfs)) {
                // All of the day's durations for one type are summed before conversion, e.g. 1 and
                // 0.5 give 1.5 in the item's unit.
                double scsum = list.stream().mapToDouble(f -> Double.valueOf(f.get("sc").toString())).sum();
                //折算时长，折算为分钟
                scsum = Utils.converTimeToMinute(scsum, hsdw);
                // Worked example: if the conversion yields 90 minutes and tcscws is 1.5, the value
                // stored under the type id is 135. Handling modes other than 1 and 2 store
                // nothing.
                double multiple = Double.valueOf(tcscws);
                //记录折算后的时长
                resultMap.put(jtlx, Utils.multiply(scsum, multiple));
            }
        });
        // The sum is skipped when any type flagged the day. In that case the per-type values stay
        // in the map but no delayMinute is written.
        if (resultMap.get("ifnotWork") == null) {
            //累加各津贴折算出的推迟分钟数
            double delayMinute = 0;
            // At this point the map holds only per-type minute values, e.g. 135 and 30 give
            // delayMinute 165.
            for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                delayMinute += Double.valueOf(String.valueOf(entry.getValue()));
            }
            resultMap.put("delayMinute", delayMinute);
        }

        return resultMap;
    }

    @Override
    public Map<String, Object> removeAbnormal(Map<String, Object> params) {
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        // The delay is truncated to whole minutes, e.g. 165.7 becomes 165.
        int delayMinute = Double.valueOf(Util.null2String(params.get("delayMinute"))).intValue();
        /**
         * 方案：
         * 1.筛选需记录的迟到，取最早的一次
         * 2.去除该迟到异常
         * 3.上班时间后推推迟分钟数，如超出班次结束时间则不再记录
         * 4.重新计算迟到结果
         */

        /**
         * 1.筛选需记录的迟到
         */
        List<Map<String, Object>> lateList = abnormalClockInList.stream().
                filter(e -> AttendanceItemTypeEnum.LATE.equals(e.get("itemType")) && (boolean) e.get("record")).collect(Collectors.toList());
        // Nothing changes when the delay is zero or negative or when no late entry is marked for
        // recording.
        if (delayMinute > 0 && lateList.size() > 0) {
            /**
             * 排序
             */
            lateList = lateList.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("classStartTime").toString()).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
            // After the sort by classStartTime, the first entry is the earliest shift's late
            // arrival. Only this one is replaced.
            Map<String, Object> lateMap = lateList.get(0);

            String classStartTime = Util.null2String(lateMap.get("classStartTime"));
            String classEndTime = Util.null2String(lateMap.get("classEndTime"));
            /**
             * 移除迟到
             */
            abnormalClockInList.removeIf(abnormalClockIn -> abnormalClockIn.get("itemType").equals(AttendanceItemTypeEnum.LATE) && abnormalClockIn.get("classStartTime").equals(lateMap.get("classStartTime")));

            /**
             * 后推 判断结果
             */
            String newClassStartTime = DateUtil.AfterMinutes(classStartTime, delayMinute);
            // The removal above already happened, so when the pushed start reaches or passes the
            // shift end, the late arrival simply disappears. Example: start 08:00 plus 165 minutes
            // is 10:45, which is before 17:00, so a late entry is recomputed.
            if (DateUtil.getTime(newClassStartTime).compareTo(DateUtil.getTime(classEndTime)) < 0) {
                /**
                 * 计算真实迟到时长
                 */
                int between = Utils.removeRestTime(newClassStartTime, classEndTime, scheduleResult, analysisDate);
                //扣工时
                Map<String, Object> lateParams = Maps.newHashMap();
                // The same params serve both item commands, so the fallback sees the same duration
                // and date type.
                lateParams.put("attendanceItems", attendanceItems);
                lateParams.put("time", between);
                // The date type is taken from the first schedule row only.
                lateParams.put("rqlx", scheduleResult.get(0).get("rqlx"));
                lateParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
                // The command looks up a late item that counts against working time for this
                // duration.
                Map<String, Object> result = commandExecutor.execute(new BeLateItemCmd(lateParams));
                List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
                // If no late item applies, an absenteeism item is looked up with the same
                // parameters instead.
                if (workTimeBeLateItems.size() == 0) {
                    //缺勤数据替代一下
                    workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(lateParams)).get("attendanceItems");

                }
                //缺勤和迟到数据都没有，直接使用系统缺勤项目
                if (workTimeBeLateItems.size() == 0) {
                    // This last fallback uses the system absenteeism item. The puts change that
                    // item's map inside the caller's attendanceItems list, turning on a starting
                    // deduction of 1 with a step of 1.
                    workTimeBeLateItems = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
                    workTimeBeLateItems.get(0).put("kczgsc", CheckBoxEnum.CHECKED.getKey());
                    workTimeBeLateItems.get(0).put("qbkcsc", "1");
                    workTimeBeLateItems.get(0).put("cckcbc", "1");
                }
                // The guard covers the case where even the system absenteeism item is absent from
                // attendanceItems.
                if (workTimeBeLateItems.size() > 0) {
                    Map<String, Object> saveWorkTimeBeLateParam = Maps.newHashMap();
                    double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                    String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
                    String kczgsc = Util.null2String(workTimeBeLateItems.get(0).get("kczgsc"));
                    // Worked example: with qbkcsc 30 and cckcbc 15, a between of 20 becomes 30. A
                    // between of 50 leaves an excess of 20, which Utils.getItemduration converts
                    // using step 15 before 30 is added back.
                    if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                        /**
                         * 起步时长判断
                         * 1.未超出起步时长，则按起步时长计算
                         * 2.超出部分按超出扣除步长折算后，再加上起步时长
                         */
                        int qbkcsc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("qbkcsc")));
                        int cckcbc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("cckcbc")));
                        if (between <= qbkcsc) {
                            between = qbkcsc;
                        } else {
                            int deductionDuration = between - qbkcsc;
                            between = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(), deductionDuration, AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
                        }
                    }
                    // The adjusted minutes are converted into the item's own unit using its hsl
                    // and hsdw.
                    double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
                    saveWorkTimeBeLateParam.put("item", workTimeBeLateItems.get(0).get("key"));
                    saveWorkTimeBeLateParam.put("itemduration", itemduration);
                    saveWorkTimeBeLateParam.put("betweenMinutes", between);
                    saveWorkTimeBeLateParam.put("itemType", AttendanceItemTypeEnum.LATE);
                    saveWorkTimeBeLateParam.put("hsdw", hsdw);
                    saveWorkTimeBeLateParam.put("hsl", hsl);
                    saveWorkTimeBeLateParam.put("kczgsc", kczgsc);
                    // The new entry keeps the removed entry's shift times, punch time, bdlx and
                    // record flag, but its minutes are measured from the delayed start.
                    saveWorkTimeBeLateParam.put("classStartTime", classStartTime);
                    saveWorkTimeBeLateParam.put("classEndTime", classEndTime);
                    saveWorkTimeBeLateParam.put("pointTime", lateMap.get("pointTime"));
                    saveWorkTimeBeLateParam.put("bdlx", lateMap.get("bdlx"));
                    saveWorkTimeBeLateParam.put("record", lateMap.get("record"));
                    // The entry goes into the caller's list, because that list is the only way the
                    // result reaches the caller.
                    abnormalClockInList.add(saveWorkTimeBeLateParam);
                }
            }

        }


        // The method always returns null; its whole effect is the change made to
        // abnormalClockInList and, in the fallback case, to attendanceItems.
        return null;
    }
}
