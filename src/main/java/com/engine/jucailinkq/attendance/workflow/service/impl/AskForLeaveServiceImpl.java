/*
 * Works out, for an attendance leave request, which leave item applies and splits the request into
 * per-person, per-day detail rows matched against holiday balance records. generateLeaveInfoList
 * drives the main path. It folds rows already in the form into usage totals, expands the
 * main-table range into simple daily rows, and checks each person's attendance cycle. It then
 * loads usable balances and lets matchHolidayBalance and dealLeaveDetailWithJqyeInfo consume them
 * in order. Balance maps are mutated in place while dates are processed, so later dates see what
 * earlier dates used. Errors are collected per person rather than thrown, and any error blanks the
 * returned data.
 */
package com.engine.jucailinkq.attendance.workflow.service.impl;

import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.jucailinkq.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.DateTypeEnum;
import com.engine.jucailinkq.attendance.workflow.cmd.GetAskForLeaveRecordListCmd;
import com.engine.jucailinkq.attendance.workflow.cmd.GetRestDayIntervalCmd;
import com.engine.jucailinkq.attendance.workflow.enums.AskAndEvctionWayEnum;
import com.engine.jucailinkq.attendance.workflow.service.AskForLeaveService;
import com.engine.jucailinkq.attendance.workflow.service.MakeUpClockInService;
import com.engine.jucailinkq.common.exception.AttendanceRunTimeException;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class AskForLeaveServiceImpl extends Service implements AskForLeaveService {
    private static final Logger log = LoggerFactory.getLogger(AskForLeaveServiceImpl.class);
    /**
     * Supplies per-person schedule rows for getScheduleInfoWithEmpId.
     */
    private SchedulingResultsService schedulingResultsService = ServiceUtil.getService(SchedulingResultsServiceImpl.class);
    /**
     * Supplies the attendance-cycle open/closed check used by kqCycleCheck.
     */
    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    /**
     * Chooses between the requested leave item and its configured priority item. When both the
     * qzsyyxjb and jcbyxsyqjb flags are checked on the requested item, every detail row is tested
     * against the priority item's remaining wxsc. The method then reports the single item that all
     * rows can use. It returns an empty map when there are no detail rows, and it throws when some
     * rows would need the priority item and others the fallback.
     */
    @Override
    public Map<String, Object> getUesdHolidayItem(Map<String, Object> params) {
        Map<String, Object> resultMap = Maps.newHashMap();
        Map<String, String> mainTableData = (Map<String, String>) params.get("mainTableData");
        List<Map<String, String>> detailTableData = (List<Map<String, String>>) params.get("detailTableData");
        if (detailTableData == null || detailTableData.size() == 0) {
            return Maps.newHashMap();
        }

        // 日期排序
        detailTableData = detailTableData.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("ksrq")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        // Sorting makes this the earliest start date, so the single balance query below covers the
        // first day of the request.
        String firstStartDate = detailTableData.get(0).get("ksrq");

        String qjry = mainTableData.get("qjry");
        String jqlx = mainTableData.get("jqlx");
        String sql = "select id,mc,hsdw,hsl,jcbyxsyqjb,yxsydjb,qzsyyxjb from uf_jcl_kq_kqxm where id=?";

        Map<String, Object> holidayItem = DbTools.getSqlToMap(sql, jqlx);
        // Unless both flags are checked, priority use is not configured or not enforced, so the
        // requested item is returned as is and jcbyxsyqjb is reported unchecked.
        if (!CheckBoxEnum.CHECKED.getKey().equals(holidayItem.get("qzsyyxjb")) || !CheckBoxEnum.CHECKED.getKey().equals(holidayItem.get("jcbyxsyqjb"))) {
            // 无需使用优先假期类型
            resultMap.put("jqlx", jqlx);
            resultMap.put("hsdw", holidayItem.get("hsdw"));
            resultMap.put("hsl", holidayItem.get("hsl"));
            resultMap.put("mc", holidayItem.get("mc"));
            resultMap.put("jcbyxsyqjb", CheckBoxEnum.UNCHECKED.getKey());

            return resultMap;
        }

        Map<String, Object> holidayPriorityItem = DbTools.getSqlToMap(sql, holidayItem.get("yxsydjb"));

        sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye where ygid=? and jqid=? and sxrq<=? and yqsxrq>=? order by sxrq";
        // Balances are fetched once, limited to records valid on the earliest start date (sxrq on
        // or before it, yqsxrq on or after it), and ordered by sxrq.
        List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, qjry, holidayPriorityItem.get("id"), firstStartDate, firstStartDate);

        Map<String, Object> useItemMap = Maps.newHashMap();
        for (Map<String, String> detail : detailTableData) {
            String ksrq = detail.get("ksrq");

            // For each row, only balances whose yqsxrq is not before that row's start date still
            // count. For example, a balance expiring on day 3 is ignored for a row starting on day
            // 5.
            List<Map<String, Object>> list = holidayBalanceList.stream().filter(e -> DateUtil.getTime(e.get("yqsxrq").toString()).compareTo(DateUtil.getTime(ksrq)) >= 0).collect(Collectors.toList());

            log.debug("ksrq : [{}], list : [{}]", ksrq, list);

            // Only whether any wxsc remains is checked, not whether it covers the row's duration.
            // A total of 0 sends the row to the requested item, and anything above 0 sends it to
            // the priority item.
            double totalUnearnedLeave = list.stream().mapToDouble(e -> Double.valueOf(e.get("wxsc").toString())).sum();
            if (totalUnearnedLeave == 0) {
                // 优先假期无余额，使用当前假期类型
                List<Map<String, String>> details = (List<Map<String, String>>) useItemMap.get(holidayItem.get("id"));
                if (details == null) {
                    details = Lists.newArrayList();
                }
                details.add(detail);
                useItemMap.put(holidayItem.get("id").toString(), details);
            } else {
                List<Map<String, String>> details = (List<Map<String, String>>) useItemMap.get(holidayPriorityItem.get("id"));
                if (details == null) {
                    details = Lists.newArrayList();
                }
                details.add(detail);
                useItemMap.put(holidayPriorityItem.get("id").toString(), details);
            }
        }

        // Two groups mean some dates still have priority balance and others do not. A mix is
        // rejected, so one request never spans both items.
        if (useItemMap.size() > 1) {
            throw new AttendanceRunTimeException("优先使用的" + holidayPriorityItem.get("mc") + "余额不足");
        }

        // With a single group left, the result describes the item that group belongs to.
        // jcbyxsyqjb is set to checked only when the priority item is chosen.
        if (useItemMap.get(holidayPriorityItem.get("id")) != null) {
            resultMap.put("jqlx", holidayPriorityItem.get("id"));
            resultMap.put("hsdw", holidayPriorityItem.get("hsdw"));
            resultMap.put("hsl", holidayPriorityItem.get("hsl"));
            resultMap.put("mc", holidayPriorityItem.get("mc"));
            resultMap.put("jcbyxsyqjb", CheckBoxEnum.CHECKED.getKey());
        } else if (useItemMap.get(holidayItem.get("id")) != null) {
            resultMap.put("jqlx", jqlx);
            resultMap.put("hsdw", holidayItem.get("hsdw"));
            resultMap.put("hsl", holidayItem.get("hsl"));
            resultMap.put("mc", holidayItem.get("mc"));
            resultMap.put("jcbyxsyqjb", CheckBoxEnum.UNCHECKED.getKey());
        }

        return resultMap;
    }

    /**
     * Delegates listing of leave records to the command object with the current user.
     */
    @Override
    public Map<String, Object> getAskForLeaveRecordList(Map<String, Object> params) {
        return commandExecutor.execute(new GetAskForLeaveRecordListCmd(params, user));
    }

    /**
     * Returns an empty map, with no "data" key, when the item's zdycrqqjndxxb flag is unchecked.
     * Otherwise it runs GetRestDayIntervalCmd. getRestDayWithEmpId relies on the empty map to
     * treat the person as having no rest days.
     */
    @Override
    public Map<String, Object> getRestDayInterval(Map<String, Object> params) {
        Map<String, Object> resultMap = Maps.newHashMap();
        String itemId = Util.null2String(params.get("itemId"));
        String sql = "select zdycrqqjndxxb from uf_jcl_kq_kqxm where id=?";
        List<Map<String, Object>> itemList = DbTools.getSqlToList(sql, itemId);
        // Assumes the item id exists, because get(0) on an empty result throws.
        String zdycrqqjndxxb = Util.null2String(itemList.get(0).get("zdycrqqjndxxb"));
        if (CheckBoxEnum.UNCHECKED.getKey().equals(zdycrqqjndxxb)) {
            return resultMap;
        }
        return commandExecutor.execute(new GetRestDayIntervalCmd(params, user));
    }


    /**
     * 生成请假明细信息
     */
    @Override
    public Map<String, Object> generateLeaveInfoList(Map<String, Object> params) {
        // Builds the final detail rows in a fixed order: existing rows are folded into usage maps,
        // names and item flags are read, simple daily rows are built, and then each person is
        // checked and matched. Any exception ends the run with status false and the exception
        // message as errorInfo. Note that errorInfo is a string in that case but a list of
        // messages in the validation case below.
        Map<String, Object> resultMap = new HashMap<>();
        try {
            List<String> errorMessage = new ArrayList<>();
            Map<String, String> mainTableData = (Map<String, String>) params.get("mainTableData");
            List<Map<String, String>> detailTableData = (List<Map<String, String>>) params.get("detailTableData");
            List<String> checkAmountJqIdList = CommonUtil.getJqInfoWithAmount();
            //根据选项值，开始日期，结束日期，开始时间，结束时间，生成请假明细
            String startDate = Util.null2String(mainTableData.get("ksrq"));
            String endDate = Util.null2String(mainTableData.get("jsrq"));
            String startTime = Util.null2String(mainTableData.get("kssj"));
            String endTime = Util.null2String(mainTableData.get("jssj"));
            String leaveMode = Util.null2String(mainTableData.get("cxjqj"));
            String leaveType = Util.null2String(mainTableData.get("jqlx"));
            String leaveDuration = Util.null2String(mainTableData.get("qjsc"));
            // Every calendar date from ksrq to jsrq is a candidate day before rest days are
            // removed.
            List<String> leaveDateList = DateUtil.getDatesBetween(startDate, endDate);

            Map<String, Double> editedUseJqed = new HashMap<>();  //明细中已修改过的使用假期余额
            Map<String, Double> editedUseJqlxWithEmp = new HashMap<>();  //明细中已修改过的使用假期类型
            List<String> unableUseJqyeIdList = new ArrayList<>();  //满多少天发假前使用的发假后假期余额将无法使用
            // The three maps and the list are filled by dealDetailTableData from rows already
            // present in the form. They carry usage that the new rows must not count again.
            Map<String, String> editedLeaveInfo = new HashMap<>();
            //对明细表数据进行处理
            editedLeaveInfo = dealDetailTableData(detailTableData, leaveDateList, editedUseJqlxWithEmp, editedUseJqed, unableUseJqyeIdList, editedLeaveInfo);

            //获取请假人信息
            String qjr = Util.null2String(mainTableData.get("qjr"));
            Map<String, String> empIdToName = new HashMap<>();
            List<String> leaveEmpIdList = new ArrayList<>();  //请假人Id
            // qjr is a comma-separated list of person ids. When it is empty, no rows are generated
            // and the result is status true with an empty data list.
            if (!"".equals(qjr)) {
                leaveEmpIdList = Arrays.asList(qjr.split(","));
                String placeholders = leaveEmpIdList.stream().map(id -> "?").collect(Collectors.joining(","));
                String sql = "select id, lastname from hrmresource where id in (" + placeholders + ")";
                List<Map<String, Object>> data = DbTools.getSqlToList(sql, leaveEmpIdList.toArray());
                empIdToName = data.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> Util.null2String(e.get("lastname"))));
            }

            String sql = "select id,mc,hsdw,hsl,jcbyxsyqjb,yxsydjb,qzsyyxjb,zdycbcndfgzsd,zdycrqqjndxxb from uf_jcl_kq_kqxm where id=?";
            Map<String, Object> holidayItem = DbTools.getSqlToMap(sql, leaveType);
            String checkItemName = Util.null2String(holidayItem.get("mc"));
            // zdycbcndfgzsd equal to "1" trims each TIME_INTERVAL day to the shift's working
            // minutes. zdycrqqjndxxb equal to "1" drops rest days from the date range.
            boolean removeNonWorkTimeRange = "1".equals(Util.null2String(holidayItem.get("zdycbcndfgzsd")));
            boolean removeNonWorkDayRange = "1".equals(Util.null2String(holidayItem.get("zdycrqqjndxxb")));
            // Priority-item matching applies only when both qzsyyxjb and jcbyxsyqjb are checked,
            // mirroring getUesdHolidayItem. holidayPriorityItem stays null otherwise.
            boolean useFirstItemSign = CheckBoxEnum.CHECKED.getKey().equals(holidayItem.get("qzsyyxjb")) && CheckBoxEnum.CHECKED.getKey().equals(holidayItem.get("jcbyxsyqjb"));

            // Rest-day and schedule lookups are made only when a flag needs them.
            // createSimpleLeaveDetailList reads these maps only under the same flags.
            Map<String, Object> holidayPriorityItem = useFirstItemSign ? DbTools.getSqlToMap(sql, holidayItem.get("yxsydjb")) : null;
            //根据配置，判断是否需要获取假日项，如果需要获取将其转化为map，以userId为key记录值
            Map<String, List<String>> restDayInfo = removeNonWorkDayRange ? getRestDayWithEmpId(leaveEmpIdList, leaveType, startDate, endDate) : null;

            //根据人员和日期，获取排班信息
            Map<String, List<Map<String, Object>>> scheduleInfoMap = (removeNonWorkDayRange || removeNonWorkTimeRange) ? getScheduleInfoWithEmpId(leaveEmpIdList, startDate, endDate) : null;

            // 初步生成请假明细
            List<Map<String, String>> simpleLeaveDetailList = createSimpleLeaveDetailList(leaveEmpIdList, leaveDateList, removeNonWorkDayRange, removeNonWorkTimeRange, scheduleInfoMap, restDayInfo, leaveMode, startTime, endTime, leaveDuration);

            List<Map<String, String>> completeLeaveDetailList = new ArrayList<>();
            // Matching is done per person because balances, cycle checks and usage keys are all
            // per person.
            Map<String, List<Map<String, String>>> leaveDetailGroupByEmp = simpleLeaveDetailList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("qjr"))));


            // A person failing a check adds a message and is skipped, but later people are still
            // processed so that all messages are collected in one pass.
            for (Map.Entry<String, List<Map<String, String>>> entry : leaveDetailGroupByEmp.entrySet()) {
                //考勤周期检查,不通过则跳过该请假人，处理下一个请假人
                boolean kqCycleAllow = kqCycleCheck(entry.getKey(), entry.getValue(), errorMessage, empIdToName.get(entry.getKey()));
                if (!kqCycleAllow) {
                    continue;
                }
                //查询当前假期下的假期余额信息
                List<Map<String, Object>> canUseCheckJqyeInfo = collectUsableHolidayBalance(unableUseJqyeIdList, editedUseJqed, leaveType, startDate, entry.getKey());

                // Balances for the requested item are loaded first. When priority use applies, the
                // priority item's balances are loaded too and are consumed before the requested
                // item's balances.
                List<Map<String, String>> detailListItem;

                if (useFirstItemSign) {
                    String firstItemName = Util.null2String(holidayPriorityItem.get("mc"));
                    //查询优先使用假期的假期余额信息
                    List<Map<String, Object>> canUseFirstJqyeInfo = collectUsableHolidayBalance(unableUseJqyeIdList, editedUseJqed, holidayPriorityItem.get("id").toString(), startDate, entry.getKey());

                    detailListItem = matchHolidayBalance(editedLeaveInfo, checkAmountJqIdList, errorMessage, entry.getKey(), empIdToName.get(entry.getKey()),
                            canUseCheckJqyeInfo, canUseFirstJqyeInfo, editedUseJqed, editedUseJqlxWithEmp, entry.getValue(), leaveType, holidayPriorityItem.get("id").toString(), checkItemName, firstItemName);
                } else {
                    detailListItem = matchHolidayBalance(editedLeaveInfo, checkAmountJqIdList, errorMessage, entry.getKey(), empIdToName.get(entry.getKey()),
                            canUseCheckJqyeInfo, null, editedUseJqed, editedUseJqlxWithEmp, entry.getValue(), leaveType, null, checkItemName, null);
                }
                if (detailListItem.size() > 0) {
                    completeLeaveDetailList.addAll(detailListItem);
                }
            }

            // Data is returned only when no person produced an error. A single message makes the
            // whole result status false with data null.
            if (errorMessage.size() == 0) {
                resultMap.put("status", true);
                resultMap.put("data", completeLeaveDetailList);
            } else {
                resultMap.put("status", false);
                resultMap.put("errorInfo", errorMessage);
                resultMap.put("data", null);
            }

        } catch (Exception e) {
            // Logs only the message, so the stack trace is not kept.
            log.info(e.getMessage());
            resultMap.put("status", false);
            resultMap.put("errorInfo", e.getMessage());
            resultMap.put("data", null);
        }
        return resultMap;
    }

    /**
     * Folds rows already in the form into three usage records. editedUseJqlxWithEmp holds the
     * duration per "qjlx_qjr" for rows whose date lies in the requested range. editedUseJqed holds
     * the hours taken from each balance id. unableUseJqyeIdList lists balances that are exhausted.
     * The return value, keyed "qjr_qjlx_ksrq", replaces the passed map, so callers must use what
     * comes back.
     */
    private Map<String, String> dealDetailTableData(List<Map<String, String>> detailTableData, List<String> leaveDateList, Map<String, Double> editedUseJqlxWithEmp, Map<String, Double> editedUseJqed, List<String> unableUseJqyeIdList, Map<String, String> editedLeaveInfo) {
        if (detailTableData != null && detailTableData.size() > 0) {
            //获取请假人和请假类型之间的数量
            for (Map<String, String> detailItem : detailTableData) {
                // Rows dated outside the requested range do not count towards per-type usage.
                // Their balance consumption below is still recorded.
                if (leaveDateList.contains(Util.null2String(detailItem.get("ksrq")))) {
                    double detailSc = "".equals(Util.null2String(detailItem.get("qjsc"))) ? 0 : Double.parseDouble(Util.null2String(detailItem.get("qjsc")));
                    String qjlx = Util.null2String(detailItem.get("qjlx"));
                    String empId = Util.null2String(detailItem.get("qjr"));
                    editedUseJqlxWithEmp.merge(qjlx + "_" + empId, detailSc, Double::sum);
                }

                // jqye holds "balanceId_hours" entries, joined with commas when a row drew on
                // several balances, as written by dealLeaveDetailWithJqyeInfo.
                String jqye = Util.null2String(detailItem.get("jqye"));
                if ("".equals(jqye)) {
                    //无假期余额
                    continue;
                }
                if (jqye.contains(",")) {
                    //已经记录过拆分的明细
                    List<String> jqyeIds = Arrays.asList(jqye.split(","));
                    for (int i = 0; i < jqyeIds.size(); i++) {
                        String jqyeIdStr = jqyeIds.get(i);
                        // For example, "12_4.0,15_2.0" adds 4.0 to balance 12 and 2.0 to balance
                        // 15, and marks 12 as unusable because a later balance was needed after
                        // it.
                        String[] jqyeInfo = jqyeIdStr.split("_");
                        String jqyeId = jqyeInfo[0];
                        double qjsc = Double.parseDouble(jqyeInfo[1]);
                        editedUseJqed.merge(jqyeId, qjsc, Double::sum);
                        if (i < jqyeIds.size() - 1) {
                            // 拆分明细中除最后一笔外的假期余额已用尽，不能继续使用
                            unableUseJqyeIdList.add(jqyeId);
                        }
                    }
                } else {
                    // A single entry consumed part of one balance, so that balance stays usable
                    // for what is left.
                    String[] jqyeInfo = jqye.split("_");
                    String jqyeId = jqyeInfo[0];
                    double qjsc = Double.parseDouble(jqyeInfo[1]);
                    editedUseJqed.merge(jqyeId, qjsc, Double::sum);
                }
            }


            //同一人同一假期类型同一日期的多条明细(如一天分两段)，时长合并
            editedLeaveInfo = detailTableData.stream().collect(Collectors
                    .toMap(e -> Util.null2String(e.get("qjr")) + "_" + Util.null2String(e.get("qjlx")) + "_" + Util.null2String(e.get("ksrq")),
                            e -> Util.null2String(e.get("qjsc")), (a, b) -> String.valueOf(Utils.add(Utils.convertDouble(a), Utils.convertDouble(b)))));
        }
        // When there were no rows, the map passed in comes back unchanged.
        return editedLeaveInfo;
    }

    /**
     * 生成不具体分配假期余额的请假明细
     */
    private List<Map<String, String>> createSimpleLeaveDetailList(List<String> leaveEmpIdList, List<String> leaveDateList, boolean removeNonWorkDayRange, boolean removeNonWorkTimeRange, Map<String, List<Map<String, Object>>> scheduleInfoMap, Map<String, List<String>> restDayInfo, String leaveMode, String startTime, String endTime, String leaveDuration) {
        // Builds one row per person per remaining date, without assigning any balance. What a row
        // carries depends on the cxjqj mode: TIME_INTERVAL rows carry times and hours, HOUR rows
        // carry hours, ALLDAY rows carry qtj, and HALFDAY rows carry btj. Any other mode value
        // yields no rows.
        List<Map<String, String>> simpleLeaveDetailList = new ArrayList<>();
        for (String leaveEmpId : leaveEmpIdList) {
            List<Map<String, Object>> scheduleInfoList = new ArrayList<>();
            Map<String, String> dateToBcxxMap = new HashMap<>();
            if (removeNonWorkDayRange || removeNonWorkTimeRange) {
                //获取到当前请假人的排班信息
                scheduleInfoList = scheduleInfoMap.get(leaveEmpId);
                // Maps each schedule date (bcrq) to its bcxx value, whose first "-" segment is
                // used below as the shift id.
                dateToBcxxMap = scheduleInfoList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("bcrq")), e -> Util.null2String(e.get("bcxx"))));
            }
            List<String> realLeaveDateList;
            if (removeNonWorkDayRange) {
                // A date is removed when the person's schedule marks it as a rest day (sfxx
                // checked).
                List<String> restDateListFromSchedule = scheduleInfoList.stream().filter(f -> Util.null2String(f.get("sfxx")).equals(CheckBoxEnum.CHECKED.getKey())).map(e -> Util.null2String(e.get("bcrq"))).collect(Collectors.toList());
                List<String> allDateListFromSchedule = scheduleInfoList.stream().map(e -> Util.null2String(e.get("bcrq"))).collect(Collectors.toList());
                List<String> nonSetDateListFromSchedule = leaveDateList.stream().filter(f -> !allDateListFromSchedule.contains(f)).collect(Collectors.toList());
                List<String> restDateList = restDayInfo.get(leaveEmpId);
                // Calendar rest days are applied only to dates that have no schedule entry, so a
                // scheduled working day is kept even when the calendar marks it as a holiday.
                restDateList = restDateList.stream().filter(nonSetDateListFromSchedule::contains).collect(Collectors.toList());
                List<String> finalRestDateList = restDateList;
                realLeaveDateList = leaveDateList.stream().filter(f -> !finalRestDateList.contains(f)
                        && !restDateListFromSchedule.contains(f)
                ).collect(Collectors.toList());
            } else {
                realLeaveDateList = leaveDateList;
            }

            for (String leaveDate : realLeaveDateList) {
                if (leaveMode.equals(AskAndEvctionWayEnum.TIME_INTERVAL.getKey())) {
                    Map<String, String> simpleLeaveDetailItem = new HashMap<>();
                    simpleLeaveDetailItem.put("qjr", leaveEmpId);
                    simpleLeaveDetailItem.put("ksrq", leaveDate);
                    simpleLeaveDetailItem.put("jsrq", leaveDate);
                    simpleLeaveDetailItem.put("kssj", startTime);
                    simpleLeaveDetailItem.put("jssj", endTime);
                    // A date with no schedule yields an empty shift id, which falls back to the
                    // main-table duration.
                    String bcId = Util.null2String(dateToBcxxMap.get(leaveDate)).split("-")[0];
                    if (removeNonWorkTimeRange && !"".equals(bcId)) {
                        //根据班次Id从班次明细表中获取所有明细设置
                        String sql = "select id, bdlx, gsrq, kssj as dtkssj, jssj as dtjssj from uf_jcl_kq_bcxx_dt1 where mainid = ?";
                        List<Map<String, Object>> bcDetailData = DbTools.getSqlToList(sql, bcId);
                        //移除该日期内的非工作时间段，获取实际请假时长
                        int scMinutes = Utils.removeRestTime(leaveDate + " " + startTime, leaveDate + " " + endTime, bcDetailData, leaveDate);
                        // The shift's rest periods are removed from the requested time window. For
                        // example, 450 working minutes become "7.50" hours.
                        simpleLeaveDetailItem.put("qjsc", String.format("%.2f", scMinutes / 60.0));
                    } else {
                        // Each day gets the main-table qjsc as its own duration.
                        simpleLeaveDetailItem.put("qjsc", leaveDuration);
                    }
                    simpleLeaveDetailList.add(simpleLeaveDetailItem);
                } else if (leaveMode.equals(AskAndEvctionWayEnum.HOUR.getKey())) {
                    Map<String, String> simpleLeaveDetailItem = new HashMap<>();
                    simpleLeaveDetailItem.put("qjr", leaveEmpId);
                    simpleLeaveDetailItem.put("ksrq", leaveDate);
                    simpleLeaveDetailItem.put("jsrq", leaveDate);
                    // HOUR mode also copies the main-table qjsc to every date.
                    simpleLeaveDetailItem.put("qjsc", leaveDuration);
                    simpleLeaveDetailList.add(simpleLeaveDetailItem);
                } else if (leaveMode.equals(AskAndEvctionWayEnum.ALLDAY.getKey())) {
                    Map<String, String> simpleLeaveDetailItem = new HashMap<>();
                    simpleLeaveDetailItem.put("qjr", leaveEmpId);
                    simpleLeaveDetailItem.put("ksrq", leaveDate);
                    simpleLeaveDetailItem.put("jsrq", leaveDate);
                    // No qjsc is set here, because matchHolidayBalance counts a full-day row as 8
                    // hours and a half-day row as 4.
                    simpleLeaveDetailItem.put("qtj", "1");
                    simpleLeaveDetailList.add(simpleLeaveDetailItem);
                } else if (leaveMode.equals(AskAndEvctionWayEnum.HALFDAY.getKey())) {
                    Map<String, String> simpleLeaveDetailItem = new HashMap<>();
                    simpleLeaveDetailItem.put("qjr", leaveEmpId);
                    simpleLeaveDetailItem.put("ksrq", leaveDate);
                    simpleLeaveDetailItem.put("jsrq", leaveDate);
                    simpleLeaveDetailItem.put("btj", "1");
                    simpleLeaveDetailList.add(simpleLeaveDetailItem);
                }
            }
        }
        return simpleLeaveDetailList;
    }

    /**
     * 考勤周期限制检查，逐人排除有问题的数据
     */
    private boolean kqCycleCheck(String qjry, List<Map<String, String>> detailTableData, List<String> errorMessage, String empName) {
        // Checks that every row date of one person falls in an attendance cycle that exists and is
        // not closed. The rows' ksrq values are checked as of today. It returns false after
        // appending one message per person.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", qjry);
        params.put("submitDate", DateUtil.getCurrentDate());
        params.put("submitStr", "ksrq");
        params.put("submitDataList", detailTableData);
        // A person with no rows is rejected before the cycle service is called.
        if (detailTableData == null || detailTableData.size() == 0) {
            errorMessage.add(empName + "没有请假明细数据！");
            return false;
        }
        // The service result is expected to hold status, closeList (rows carrying "rq") and
        // nocycleList (date strings).
        Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);

        List<Map<String, Object>> closeList = (List<Map<String, Object>>) dataMap.get("closeList");
        List<String> nocycleList = (List<String>) dataMap.get("nocycleList");
        boolean status = (boolean) dataMap.get("status");
        // status false means no cycle at all, which is reported separately from per-date problems.
        if (!status) {
            errorMessage.add(empName + "没有考勤周期！");
            return false;
        }

        // Dates without a cycle and dates in closed cycles are joined into one message for this
        // person.
        if (closeList.size() > 0 || nocycleList.size() > 0) {
            String message = empName + "：";
            if (nocycleList.size() > 0) {
                message += String.join(",", nocycleList) + "未找对对应的考勤周期；";
            }
            if (closeList.size() > 0) {
                List<String> list = closeList.stream().map(e -> e.get("rq").toString()).collect(Collectors.toList());
                message += String.join(",", list) + "对应的考勤周期的考勤周期已关账";
            }
            errorMessage.add(message);
            return false;
        }
        return true;
    }

    /**
     * 根据假期余额表信息分配假期余额
     */
    private List<Map<String, String>> matchHolidayBalance(Map<String, String> editedLeaveInfo, List<String> checkAmountJqIdList, List<String> errorMessage, String empId, String empName, List<Map<String, Object>> canUseCheckJqyeInfo, List<Map<String, Object>> canUseFirstJqyeInfo, Map<String, Double> editedUseJqed, Map<String, Double> editedUseJqlxWithEmp, List<Map<String, String>> leaveDetailList, String checkItemId, String firstItemId, String checkItemName, String firstItemName) {
        // Assigns leave items and balances to one person's daily rows. Rows go first to the
        // priority item (firstItemId) and then to the requested item (checkItemId), skipping time
        // already covered by existing form rows. Items outside checkAmountJqIdList take time
        // without any balance. The method returns an empty list for the person if any date cannot
        // be fully covered, and an error message is appended for each failing date.
        List<Map<String, String>> result = new ArrayList<>();
        boolean matchResultSign = true;
        double totalLeaveDuration = 0;
        // The first pass totals the whole request in hours, so that minimum single-use durations
        // can be judged on the request as a whole.
        for (Map<String, String> detailData : leaveDetailList) {
            String qtj = Util.null2String(detailData.get("qtj"));
            String btj = Util.null2String(detailData.get("btj"));
            double leaveDuration;
            if (qtj.equals(CheckBoxEnum.CHECKED.getKey())) {
                leaveDuration = 8;
            } else if (btj.equals(CheckBoxEnum.CHECKED.getKey())) {
                leaveDuration = 4;
            } else {
                leaveDuration = Double.parseDouble(Util.null2String(detailData.get("qjsc")));
            }
            totalLeaveDuration += leaveDuration;
        }
        // Time already entered in the form for either item within the range is deducted. For
        // example, 3 full days give 24 hours, and existing rows of 24 hours leave nothing to
        // generate.
        Double checkItemEditedUseSc = editedUseJqlxWithEmp.get(checkItemId + "_" + empId);
        Double firstItemEditedUseSc = editedUseJqlxWithEmp.get(firstItemId + "_" + empId);
        totalLeaveDuration = Utils.subtract(totalLeaveDuration, checkItemEditedUseSc == null ? 0 : checkItemEditedUseSc);
        totalLeaveDuration = Utils.subtract(totalLeaveDuration, firstItemEditedUseSc == null ? 0 : firstItemEditedUseSc);
        // Nothing is left to assign, so no rows and no error are produced.
        if (totalLeaveDuration <= 0) {
            return result;
        }
        Map<String, Double> leaveDurationMap = new HashMap<>();
        leaveDurationMap.put("totalLeaveDuration", totalLeaveDuration);  //当前人在所有日期下的总的请假时长
        // Set to false once the priority balances run out on some date, so later dates go straight
        // to the requested item.
        boolean firstItemHaveDuration = true;
        //判断假期类型是否不需要校验假期余额
        boolean firstItemNonCheck = firstItemId != null && !checkAmountJqIdList.contains(firstItemId);
        // Per the checkAmountJqIdList lookup, an item absent from it does not need a balance.
        // firstItemNonCheck is false whenever there is no priority item.
        boolean checkItemNonCheck = !checkAmountJqIdList.contains(checkItemId);
        for (Map<String, String> detailData : leaveDetailList) {
            String ksrq = Util.null2String(detailData.get("ksrq"));
            String qtj = Util.null2String(detailData.get("qtj"));
            String btj = Util.null2String(detailData.get("btj"));
            // Rows are mutated and reused as output, so the name is set on every row that reaches
            // the result.
            detailData.put("qjrName", empName);
            double leaveDuration;
            if (qtj.equals(CheckBoxEnum.CHECKED.getKey())) {
                leaveDuration = 8;
            } else if (btj.equals(CheckBoxEnum.CHECKED.getKey())) {
                leaveDuration = 4;
            } else {
                leaveDuration = Double.parseDouble(Util.null2String(detailData.get("qjsc")));
            }
            log.info("leaveDuration : [{}]", leaveDuration);

            //查询优先使用假期在当前日期下的请假时长
            double firstItemEditedDetailSc = editedLeaveInfo.get(empId + "_" + firstItemId + "_" + ksrq) == null ? 0 : Double.parseDouble(editedLeaveInfo.get(empId + "_" + firstItemId + "_" + ksrq));
            // Existing form rows on the same date reduce what this row still needs. A priority row
            // covering at least the whole day also blocks the requested item for that date. For
            // example, an existing 8-hour priority row against an 8-hour day sets the flag and
            // leaves 0.
            boolean firstItemEditedDetail = editedLeaveInfo.get(empId + "_" + firstItemId + "_" + ksrq) != null;
            //查询默认假期在当前日期下已存在的请假时长
            double checkItemEditedDetailSc = editedLeaveInfo.get(empId + "_" + checkItemId + "_" + ksrq) == null ? 0 : Double.parseDouble(editedLeaveInfo.get(empId + "_" + checkItemId + "_" + ksrq));
            boolean checkItemEditedDetail = editedLeaveInfo.get(empId + "_" + checkItemId + "_" + ksrq) != null || (firstItemEditedDetail && firstItemEditedDetailSc - leaveDuration >= 0);
            leaveDuration = Utils.subtract(leaveDuration, firstItemEditedDetailSc);
            leaveDuration = Utils.subtract(leaveDuration, checkItemEditedDetailSc);
            if (leaveDuration <= 0) {
                continue;
            }
            // A priority item that needs no balance takes the whole remainder unless the form
            // already has a priority row on that date.
            if (firstItemNonCheck && !firstItemEditedDetail) {
                detailData.put("qjlx", firstItemId);
                detailData.put("qjlxName", firstItemName);
                detailData.put("qjsc", String.valueOf(leaveDuration));

                result.add(detailData);
                continue;
            } else if (firstItemId == null && checkItemNonCheck && !checkItemEditedDetail) {
                detailData.put("qjlx", checkItemId);
                detailData.put("qjlxName", checkItemName);
                detailData.put("qjsc", String.valueOf(leaveDuration));
                result.add(detailData);
                continue;
            }

            // Passes the remainder to dealLeaveDetailWithJqyeInfo through the shared map, which
            // returns what is still unassigned.
            leaveDurationMap.put("leaveDuration", leaveDuration);

            // Priority balances are tried only while they still have time and the date has no
            // existing priority row.
            if (canUseFirstJqyeInfo != null && canUseFirstJqyeInfo.size() > 0 && firstItemHaveDuration && !firstItemEditedDetail) {
                //可以匹配到优先使用假期的假期余额表记录
                dealLeaveDetailWithJqyeInfo(detailData, canUseFirstJqyeInfo, editedUseJqed, leaveDurationMap, ksrq, firstItemId, firstItemName, result);
                // The date is fully covered. When several balances were used, qjsc is reset from
                // the last piece to the whole day's duration.
                if (leaveDurationMap.get("leaveDuration") == 0) {
                    if (Util.null2String(detailData.get("jqye")).contains(",")) {
                        detailData.put("qjsc", String.valueOf(leaveDuration));
                    }
                    continue;
                } else {
                    // Part of the day was covered. When the row was split over balances, qjsc
                    // becomes the amount actually taken.
                    firstItemHaveDuration = false;
                    if (Util.null2String(detailData.get("jqye")).contains(",")) {
                        detailData.put("qjsc", String.valueOf(leaveDuration - leaveDurationMap.get("leaveDuration")));
                    }
                }
            }
            // A partly covered priority row is saved as a copy. The row is then cleared so the
            // same map can carry the requested item's remainder without overwriting the saved
            // copy.
            if (!"".equals(Util.null2String(detailData.get("qjlx")))) {
                result.add(new HashMap(detailData));
                detailData.remove("qjlx");
                detailData.remove("qjlxName");
                detailData.remove("qjsc");
                detailData.remove("jqye");
            }

            // The requested item needs no balance, so it takes the remainder directly, and the
            // running total shrinks so later minimum-duration checks see less.
            if (checkItemNonCheck && !checkItemEditedDetail) {

                detailData.put("qjlx", checkItemId);
                detailData.put("qjlxName", checkItemName);
                detailData.put("qjsc", String.valueOf(leaveDurationMap.get("leaveDuration")));
                leaveDurationMap.put("totalLeaveDuration", Utils.subtract(leaveDurationMap.get("totalLeaveDuration"), leaveDurationMap.get("leaveDuration")));
                result.add(detailData);
                //默认假期无需校验假期余额
                continue;
            }
            // An existing requested-item row on this date prevents a second one, so matching is
            // skipped and the remainder is reported below.
            if (!checkItemEditedDetail) {
                //默认假期需要查询假期余额
                double checkItemDuration = leaveDurationMap.get("leaveDuration");
                dealLeaveDetailWithJqyeInfo(detailData, canUseCheckJqyeInfo, editedUseJqed, leaveDurationMap, ksrq, checkItemId, checkItemName, result);
                // Like the priority case, a split row gets qjsc equal to the amount consumed from
                // the requested item's balances.
                if (Util.null2String(detailData.get("jqye")).contains(",")) {
                    detailData.put("qjsc", String.valueOf(checkItemDuration - leaveDurationMap.get("leaveDuration")));
                }
            }

            // Any hours left mean the date is not covered. The message says why: an existing row,
            // no usable balance records, or a balance that ran short.
            if (leaveDurationMap.get("leaveDuration") > 0) {
                String message = empName;
                if (checkItemEditedDetail) {
                    message = message + "_" + ksrq + "已存在一笔该请假类型的请假明细！";
                } else if (!checkItemNonCheck && canUseCheckJqyeInfo.size() == 0) {
                    message = message + "_" + ksrq + "不存在可使用的假期余额，请检查假期余额使用次数和最小使用时长设置！";
                } else {
                    message = message + "_" + ksrq + "假期余额不足！";
                }
                errorMessage.add(message);
                matchResultSign = false;
            }
        }

        // All or nothing per person: one failing date discards every row generated for this
        // person.
        return matchResultSign ? result : new ArrayList<>();
    }

    /**
     * 根据假期余额分配信息设置详细的记录
     */
    private void dealLeaveDetailWithJqyeInfo(Map<String, String> detailData, List<Map<String, Object>> canUseJqyeInfo, Map<String, Double> editedUseJqed, Map<String, Double> leaveDurationMap, String ksrq, String itemId, String itemName, List<Map<String, String>> result) {
        // Consumes balances in list order for one row. It fills qjlx, qjsc and jqye on the row,
        // adds the row to result when the day is fully covered, and writes the reduced wxsc back
        // into each balance map so later dates see it. Updated totals go back through
        // leaveDurationMap.
        double totalLeaveDuration = leaveDurationMap.get("totalLeaveDuration");
        double leaveDuration = leaveDurationMap.get("leaveDuration");
        List<Map<String, Object>> holidayBalancefilterList = new ArrayList<>();
        for (Map<String, Object> map : canUseJqyeInfo) {
            // Only balances whose yqsxrq is on or after the row date can be used on that date.
            if (DateUtil.getTime(map.get("yqsxrq").toString()).compareTo(DateUtil.getTime(ksrq)) >= 0) {
                holidayBalancefilterList.add(map);
            }
        }
        // Returning early leaves leaveDurationMap unchanged, so the caller sees the full duration
        // still unassigned.
        if (holidayBalancefilterList.size() == 0) {
            return;
        }
        //默认这几条假期余额的额度配置都相同，取第一条的额度单位
        String eddw = Util.null2String(holidayBalancefilterList.get(0).get("eddw"));

        // Balances in day units are converted at 8 hours per day. wxsc and minLeaveDuration are
        // stored in the balance's own unit.
        int multipleNum = eddw.equals(AccountingUnitEnum.DAY.getKey()) ? 8 : 1;

        for (Map<String, Object> holidayBalance : holidayBalancefilterList) {
            // The minimum single-use duration is waived when the form already used this balance,
            // or when this request has already put a row on this item.
            boolean minLeaveDurationSign = editedUseJqed.get(holidayBalance.get("id").toString()) != null || result.stream().anyMatch(map -> itemId.equals(map.get("qjlx")));

            if (!minLeaveDurationSign) {
                //判断请假总时长是否达到了该假期可单次使用的最小时长
                String minLeaveDuration = Util.null2String(holidayBalance.get("minLeaveDuration"));
                // Otherwise the remaining request total must reach the minimum. For example, a
                // 0.5-day minimum needs at least 4 hours; a blank minimum always passes.
                minLeaveDurationSign = "".equals(minLeaveDuration) || totalLeaveDuration >= Double.parseDouble(minLeaveDuration) * multipleNum;
            }

            if (!minLeaveDurationSign) {
                continue;
            }

            double wxsc = "".equals(Util.null2String(holidayBalance.get("wxsc"))) ? 0 : Double.parseDouble(holidayBalance.get("wxsc").toString());
            // wxsc is now in hours for comparison with leaveDuration.
            wxsc = multipleNum * wxsc;
            if (leaveDuration > 0 && wxsc > 0) {
                detailData.put("qjlx", itemId);
                detailData.put("qjlxName", itemName);
                String jqyeId = Util.null2String(detailData.get("jqye"));
                // The balance is smaller than the need, so it is emptied, its hours are appended
                // to jqye, and the loop moves on to the next balance. For example, 4 hours left
                // against an 8-hour day gives jqye "id_4.0" with 4 hours still needed.
                if (leaveDuration > wxsc) {
                    detailData.put("qjsc", String.valueOf(wxsc));
                    leaveDuration = Utils.subtract(leaveDuration, wxsc);
                    totalLeaveDuration = Utils.subtract(totalLeaveDuration, wxsc);
                    if ("".equals(jqyeId)) {
                        detailData.put("jqye", holidayBalance.get("id").toString() + "_" + wxsc);
                    } else {
                        detailData.put("jqye", jqyeId + "," + holidayBalance.get("id").toString() + "_" + wxsc);
                    }
                    wxsc = 0;
                } else {
                    // This balance covers the rest. For example, a balance of 1 day against 4
                    // remaining hours records "id_4.0" and leaves (8 - 4) / 8 = 0.5 day.
                    detailData.put("qjsc", String.valueOf(leaveDuration));
                    wxsc = Utils.subtract(wxsc, leaveDuration);
                    // The remainder is converted back to the balance's unit before being stored.
                    wxsc = Utils.divide(wxsc, multipleNum);
                    totalLeaveDuration = Utils.subtract(totalLeaveDuration, leaveDuration);
                    if ("".equals(jqyeId)) {
                        detailData.put("jqye", holidayBalance.get("id").toString() + "_" + leaveDuration);
                    } else {
                        detailData.put("jqye", jqyeId + "," + holidayBalance.get("id").toString() + "_" + leaveDuration);
                    }
                    leaveDuration = 0;

                    // Only a fully covered row is added here. A partly covered row is saved by
                    // matchHolidayBalance.
                    result.add(detailData);
                }
                // Updating the shared balance map carries consumption over to later dates and rows
                // of the same person.
                holidayBalance.put("wxsc", wxsc);
            }
        }

        // Reports the unassigned hours and the reduced total back to matchHolidayBalance.
        leaveDurationMap.put("totalLeaveDuration", totalLeaveDuration);
        leaveDurationMap.put("leaveDuration", leaveDuration);
    }

    /**
     * 处理假期余额表记录
     */
    private List<Map<String, Object>> collectUsableHolidayBalance(List<String> unableUseJqyeIdList, Map<String, Double> editedUseJqed, String itemId, String startDate, String leaveEmpId) {
        //查询假期余额表
        String sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye where ygid=? and jqid=? and sxrq<=? and yqsxrq>=? order by sxrq";
        // Loads one person's balances for one item that are valid on the request start date. They
        // are ordered by sxrq, so earlier balances are consumed first.
        List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, leaveEmpId, itemId, startDate, startDate);

        //查询额度单位、最小使用时长和最大使用次数
        String jqedSql = "select eddw, dczskxsc, edbxdcxw from uf_jcl_kq_jqed where jb = ?";
        // The item's quota settings give the unit (eddw), the minimum single-use duration
        // (dczskxsc) and the maximum number of uses (edbxdcxw).
        Map<String, Object> jqedInfo = DbTools.getSqlToMap(jqedSql, itemId);
        String eddw = Util.null2String(jqedInfo.get("eddw"));
        int multiple = 1;
        if (eddw.equals(AccountingUnitEnum.DAY.getKey())) {
            multiple = 8;
        }
        String minDuration = Util.null2String(jqedInfo.get("dczskxsc"));

        Double minLeaveDuration = null;
        if (!"".equals(eddw) && !"".equals(minDuration)) {
            // The minimum is kept in hours only when both the unit and the minimum are set.
            minLeaveDuration = Double.parseDouble(minDuration) * multiple;
        }
        String allowLeaveNumStr = Util.null2String(jqedInfo.get("edbxdcxw"));
        // The use-count filter applies only when a maximum is configured and some balances exist.
        if (!"".equals(allowLeaveNumStr) && holidayBalanceList.size() > 0) {
            //根据最大使用次数进行筛选,查询已存在的请假使用次数
            sql = "select a.id,dt2.jqye from uf_jcl_kq_qjjl a left join uf_jcl_kq_qjjl_dt1 dt1 on dt1.mainid = a.id left join uf_jcl_kq_qjjl_dt2 dt2 on dt2.glmxid = dt1.glmxid where a.jqlx = ? and a.qjry = ? and a.cxqj = 0 and dt1.cxqj = 0 and a.jlzt in (0, 1) and dt1.glmxid is not null";
            List<Map<String, Object>> leaveList = DbTools.getSqlToList(sql, itemId, leaveEmpId);
            Map<String, Integer> jqyeUseNumInfo = new HashMap<>();
            List<String> leaveUseList = new ArrayList<>();
            for (Map<String, Object> leaveItem : leaveList) {
                String jqyeId = Util.null2String(leaveItem.get("jqye"));
                if (!"".equals(jqyeId)) {
                    // Counts uses per balance as distinct record id and balance pairs, in records
                    // that are not revoked and have jlzt 0 or 1. Several detail rows of one record
                    // on the same balance count once.
                    String leaveInfo = leaveItem.get("id").toString() + "_" + jqyeId;
                    if (leaveUseList.size() == 0) {
                        leaveUseList.add(leaveInfo);
                        jqyeUseNumInfo.put(jqyeId, 1);
                    } else {
                        if (!leaveUseList.contains(leaveInfo)) {
                            leaveUseList.add(leaveInfo);
                            Integer useNum = jqyeUseNumInfo.get(jqyeId);
                            jqyeUseNumInfo.put(jqyeId, useNum == null ? 1 : ++useNum);
                        }
                    }
                }
            }
            // A balance is kept only while its use count is below the maximum. For example, a
            // maximum of 2 with two recorded uses excludes it.
            holidayBalanceList = holidayBalanceList.stream().filter(f -> {
                int beforeUseNum = jqyeUseNumInfo.get(f.get("id").toString()) == null ? 0 : jqyeUseNumInfo.get(f.get("id").toString());
                return Integer.parseInt(allowLeaveNumStr) > beforeUseNum;
            }).collect(Collectors.toList());
        }

        List<Map<String, Object>> canUseHolidayBalanceList = new ArrayList<>();
        for (Map<String, Object> holidayBalance : holidayBalanceList) {
            String jqyeId = Util.null2String(holidayBalance.get("id"));
            // Balances exhausted by split rows already in the form are dropped.
            if (!unableUseJqyeIdList.contains(jqyeId)) {
                double wxsc = Utils.convertDouble(holidayBalance.get("wxsc")) * multiple;
                double editedUseSc = Utils.convertDouble(editedUseJqed.get(jqyeId));
                double realWxsc = wxsc - editedUseSc;
                // A balance is dropped when its stored hours are below the minimum, or when
                // nothing remains after the form's own usage. The minimum check uses wxsc before
                // that usage is deducted.
                if (((minLeaveDuration != null) && !(wxsc >= minLeaveDuration)) || !(realWxsc > 0)) {
                    continue;
                }
                // Stores remaining time and the minimum back in the balance's unit. For example,
                // 1.5 days minus 4 form hours is 12 - 4 = 8 hours, stored as 1.0.
                holidayBalance.put("wxsc", Utils.divide(realWxsc, multiple));
                holidayBalance.put("minLeaveDuration", minLeaveDuration == null ? null : Utils.divide(minLeaveDuration, multiple));
                holidayBalance.put("eddw", eddw);
                canUseHolidayBalanceList.add(holidayBalance);
            }
        }
        return canUseHolidayBalanceList;
    }

    /**
     * 根据人员id和日期获取排班信息
     */
    private Map<String, List<Map<String, Object>>> getScheduleInfoWithEmpId(List<String> leaveEmpIdList, String startDate, String endDate) {
        // Asks the scheduling service for each person's schedule rows over the date range and keys
        // the "data" list by person id.
        Map<String, List<Map<String, Object>>> scheduleInfo = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("tableName", "uf_pbjg");
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("pblx", "0");
        params.put("current", "1");
        // Only the first page of up to 999 rows is requested per person.
        params.put("pageSize", "999");
        params.put("recurrence", "1");
        for (String empId : leaveEmpIdList) {
            // The params map is reused across people, with only pbdx changed on each call.
            params.put("pbdx", empId);
            Map<String, Object> schedulingResultsMap = schedulingResultsService.queryDataTableActualUse(params);
            scheduleInfo.put(empId, (List<Map<String, Object>>) schedulingResultsMap.get("data"));
        }
        return scheduleInfo;
    }

    /**
     * 根据人员、请假日期以及参考假期的设置获取假日信息
     */
    private Map<String, List<String>> getRestDayWithEmpId(List<String> leaveEmpIdList, String leaveType, String startDate, String endDate) {
        // Collects, per person, the dates in the range whose rqlx is a holiday, a public rest day
        // or an exchange leave day, as returned by getRestDayInterval for the item.
        Map<String, List<String>> restDayInfoWithEmpId = new HashMap<>();
        Map<String, Object> restDayParam = new HashMap<>();
        restDayParam.put("itemId", leaveType);
        restDayParam.put("startDate", startDate);
        restDayParam.put("endDate", endDate);
        List<String> dateTypeList = new ArrayList<>();
        dateTypeList.add(DateTypeEnum.HOLIDAY.getKey());
        dateTypeList.add(DateTypeEnum.PUBLIC_RESTDAY.getKey());
        dateTypeList.add(DateTypeEnum.EXCHANGE_LEAVEDAY.getKey());
        for (String empId : leaveEmpIdList) {
            List<String> restDateList = new ArrayList<>();
            restDayParam.put("userId", empId);
            // When the item's rest-day flag is unchecked, the empty map yields no "data", so the
            // person's list stays empty.
            Map<String, Object> restDayInfo = this.getRestDayInterval(restDayParam);
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) restDayInfo.get("data");
            if (dataList != null && dataList.size() > 0) {
                restDateList = dataList.stream()
                        .filter(f -> dateTypeList.contains(Util.null2String(f.get("rqlx"))))
                        .map(e -> Util.null2String(e.get("rq")))
                        .collect(Collectors.toList());
            }
            // Every person gets an entry, possibly empty, so createSimpleLeaveDetailList can read
            // its rest days without a null check.
            restDayInfoWithEmpId.put(empId, restDateList);
        }
        return restDayInfoWithEmpId;
    }


}
