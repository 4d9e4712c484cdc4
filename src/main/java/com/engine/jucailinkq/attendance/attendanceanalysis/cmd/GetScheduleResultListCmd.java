/*
 * Builds, for the person in params pbdx and a date range, the per-day list of shift segments that
 * attendance analysis works on. Schedule rows that already name a shift get that shift's segments
 * from the database, with one copy for each date. Rows that carry only an hxbz value are matched
 * to a shift from punch data through ShiftService. Every segment then passes through
 * adjustWorkOverTimeClass, which may retype it as overtime and widen its punch windows. Overtime
 * plan rows are turned into extra segments and inserted into each day's list by start time. The
 * returned map holds schedulingMapBydate, schedulingResultsMap and clockInTimeDataMap.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.ServiceUtil;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.WorkOvertimeItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.ShiftService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.ShiftServiceImpl;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassBelongToEnum;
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

public class GetScheduleResultListCmd extends AbstractCommonCommand<Map<String, Object>> {

    private final static Logger log = LoggerFactory.getLogger(GetScheduleResultListCmd.class);

    /**
     * 班次及其班段
     */
    public static final String CLASS_SQL = "select a.xxbdkzdjb,a.sfxx,a.id bcxx,a.edsc,a.zgzsc,a.bcsdxx," +
                "a.sfdx,a.sfkt,b.bdlx,a.btgz,a.fgsjd," +
                "a.zddxfz,a.dxhs,b.kssj dtkssj,b.jssj dtjssj,b.ksdk,b.jsdk,b.tqdkfzs,b.thdkfzs," +
                "b.edxss,b.edfzs,b.edts,b.sfdx dtsfdx,b.zddxfz dtzddxfz,b.dxhs dtdxhs,b.gsrq" +
                " from uf_jcl_kq_bcxx a left join uf_jcl_kq_bcxx_dt1 b on a.id=b.mainid";

    /**
     * Used only to match a shift to punch data for schedule rows that have no shift id yet.
     */
    private ShiftService basicsetService = ServiceUtil.getService(ShiftServiceImpl.class);


    /**
     * The caller must supply attendanceItems, schedulingResultsMap (with a data list), pbdx,
     * clockInData, clockInTimeMap, startDate and endDate, because execute reads each of them.
     */
    public GetScheduleResultListCmd(Map<String, Object> params) {
        this.params = params;
    }
    /**
     * Returns null, so no business log context is supplied for this command.
     */
    @Override
    public BizLogContext getLogContext() {
        return null;
    }
    /**
     * 获取所有的排班已且匹配好班次的信息
     * @param commandContext
     * @return Schedul排班、clockInTime打卡
     */
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        //考勤项目
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>)params.get("attendanceItems");
        // The schedule rows are expected under the key data, and each row has at least bcrq, rqlx,
        // bcxx and sometimes hxbz, sfxx and pbgl.
        Map<String,Object> schedulingResultsMap = (Map<String, Object>)params.get("schedulingResultsMap");

        List<Map<String, Object>> schedulingResultsList = (List<Map<String, Object>>)schedulingResultsMap.get("data");

        // Maps each schedule date to its date type, which is used later for overtime plan
        // segments. Each bcrq must appear only once, because Collectors.toMap throws
        // IllegalStateException on a repeated key.
        Map<String,String> dateMap = schedulingResultsList.stream().collect(Collectors.toMap(row -> Util.null2String(row.get("bcrq")), row -> Util.null2String(row.get("rqlx"))));

        // These rows have an hxbz value but no shift id, so their shift is picked later from punch
        // data rather than read from the shift table.
        List<Map<String, Object>> candidateSchedulingResultsList = schedulingResultsList.stream().filter(row -> !"".equals(Util.null2String(row.get("hxbz"))) && "".equals(Util.null2String(row.get("bcxx")))).collect(Collectors.toList());
        //已经配置好班次信息
        schedulingResultsList = schedulingResultsList.stream().filter(row -> !"".equals(Util.null2String(row.get("bcxx")))).collect(Collectors.toList());

        Map<String,Object> schedulMap = Maps.newHashMap();
        String glpb = "";
        for (Map<String, Object> schedulingResult : schedulingResultsList) {
             glpb = Util.null2String(schedulingResult.get("pbgl"));
        }
        //根据班次id分组   key：班次id  value：班次list
        Map<String, List<Map<String, Object>>> schedulingMap = schedulingResultsList.stream().collect(Collectors.groupingBy(row -> Util.null2String(row.get("bcxx")).split("-")[0]));
        //根据班次日期分组   key：班次日期  value：班次信息
        Map<String, List<Map<String, Object>>> schedulingMapBydate = schedulingResultsList.stream().collect(Collectors.groupingBy(row -> Util.null2String(row.get("bcrq"))));
        schedulMap.put("schedulingMapBydate",schedulingMapBydate);
        Map<String, List<Map<String, Object>>> resultMap = Maps.newHashMap();
        //拼接班次id
        String sql = CLASS_SQL + " where a.id in (";
        String bcxxIds = "";
        List<Map<String, Object>> dataList = Lists.newArrayList();
        for (Map.Entry<String, List<Map<String, Object>>> entry : schedulingMap.entrySet()) {
            if(!entry.getKey().equals("")){
                bcxxIds = bcxxIds + entry.getKey() + ",";
            }
        }
        //查询出班次信息详情
        if (!"".equals(bcxxIds)) {
            bcxxIds = bcxxIds.substring(0, bcxxIds.length() - 1);
            // Segments are ordered by the day they belong to and then by start time, so each
            // copied list stays in time order. The insertion of overtime plans further down relies
            // on that order.
            sql = sql + bcxxIds + ") order by b.gsrq,b.kssj";
            dataList = DbTools.getSqlToList(sql);
            // Groups the joined rows by shift id (a.id is selected as bcxx). Each group is the
            // full segment list of one shift, with the main-table columns repeated on every row.
            Map<String, List<Map<String, Object>>> dataMap = dataList.stream().collect(Collectors.groupingBy(row -> Util.null2String(row.get("bcxx"))));
            List<Map<String, Object>> finalAttendanceItems = attendanceItems;
            dataMap.entrySet().forEach(groupEntry -> {
                List<Map<String, Object>> schedulingList = schedulingMap.get(groupEntry.getKey());
                List<Map<String, Object>> bcxxs = groupEntry.getValue();
                for (Map<String, Object> scheduling : schedulingList) {
                    String bcrq = Util.null2String(scheduling.get("bcrq"));
                    String rqlx = Util.null2String(scheduling.get("rqlx"));
                    String sfxx = Util.null2String(scheduling.get("sfxx"));
                    List<Map<String, Object>> classs = Lists.newArrayList();
                    for (Map<String, Object> bcxx : bcxxs) {
                        Map<String, Object> newMap = Maps.newHashMap();
                        // Each date gets its own copy of every segment row. Without the copy,
                        // rqlx, sfxx and the changes made by adjustWorkOverTimeClass would leak
                        // into every date that uses the same shift.
                        newMap.putAll(bcxx);
                        newMap.put("rqlx",rqlx);
                        newMap.put("sfxx",sfxx);
                        adjustWorkOverTimeClass(newMap,finalAttendanceItems,commandContext);
                        classs.add(newMap);
                    }
                    // resultMap is keyed by date, so a later write for the same date replaces the
                    // earlier one.
                    resultMap.put(bcrq, classs);
                }
            });
        }
        Map<String, Object> clockInTimeDataMap = Maps.newHashMap();
        //匹配打卡记录班次的信息
        for (Map<String, Object> candidateSchedulingResult : candidateSchedulingResultsList) {
            // punchMatchShift is expected to return the chosen shift's segments as bcData, the
            // date as bcrq and the matched punch times as clockInTimeData.
            Map<String, Object> shiftResult = basicsetService.punchMatchShift(params.get("pbdx").toString(),
                    candidateSchedulingResult,(List<Map<String, Object>>)params.get("clockInData"),
                    (Map<String, Map<String, Object>>)params.get("clockInTimeMap"));
            List<Map<String, Object>> bcData = (List<Map<String, Object>>) shiftResult.get("bcData");
            for (Map<String, Object> data : bcData) {
                adjustWorkOverTimeClass(data,attendanceItems,commandContext);
            }
            resultMap.put(shiftResult.get("bcrq").toString(),bcData);
            clockInTimeDataMap.put(shiftResult.get("bcrq").toString(),shiftResult.get("clockInTimeData"));
        }
        //加班计划信息
        sql = "select b.jbry,b.ksrq,b.kssj,b.jblx,b.jsrq,b.jssj,b.jbsc,b.gsrq from uf_jcl_kq_jbjh a " +
                "left join uf_jcl_kq_jbjh_dt1 b on a.id=b.mainid where b.jbry =? and b.gsrq>=? and b.gsrq<=? " +
                "and (b.jbcx=0 or b.jbcx is null) and a.jlzt=1 order by b.ksrq,b.kssj";
        // Overtime plans for this person within startDate..endDate, restricted to jbcx 0 or null
        // and jlzt=1, grouped by the date they belong to (gsrq) and ordered by start date and
        // time.
        Map<String, List<Map<String, Object>>> overtimePlanMap = DbTools.getSqlToList(sql, params.get("pbdx"), params.get("startDate"), params.get("endDate")).stream().collect(Collectors.groupingBy(row -> Util.null2String(row.get("gsrq"))));
        //将加班计划按开始时间插入到当天的班段中
        for (Map.Entry<String, List<Map<String, Object>>> overtimeEntry : overtimePlanMap.entrySet()) {
            // A day that has overtime plans but no shift still gets a list, so later code can read
            // resultList without a null check.
            if (resultMap.get(overtimeEntry.getKey()) == null) {
                resultMap.put(overtimeEntry.getKey(), Lists.newArrayList());
            }
            List<Map<String, Object>> resultList = resultMap.get(overtimeEntry.getKey());
            List<Map<String, Object>> schedulingdateMap = schedulingMapBydate.get(overtimeEntry.getKey());
            for (Map<String, Object> overtimePlan : overtimeEntry.getValue()) {
                Map<String, Object> map = Maps.newHashMap();
                // A plan whose start date differs from its end date is marked as crossing into the
                // next day through sfkt.
                if (!overtimePlan.get("ksrq").equals(overtimePlan.get("jsrq"))) {
                    map.put("sfkt", CheckBoxEnum.CHECKED.getKey());
                } else {
                    map.put("sfkt", CheckBoxEnum.UNCHECKED.getKey());
                }
                String querySql = "select a.id keyid,a.* from uf_jcl_kq_kqxm a where id=?";
                List<Map<String, Object>> overPlanattendanceItems = DbTools.getSqlToList(querySql, overtimePlan.get("jblx"));
                // Shift-level fields are taken from the first segment of the day. A day without
                // segments gets shift id 0 and rated duration 0.
                map.put("bcxx", resultList != null && resultList.size() > 0 && resultList.get(0) != null ? resultList.get(0).get("bcxx") : "0");
                map.put("bcsdxx", resultList != null && resultList.size() > 0 && resultList.get(0) != null ? resultList.get(0).get("bcsdxx") : "");
                if (resultList.size() > 0) {
                    map.put("edsc", Util.null2String(resultList.get(0).get("edsc")));
                    map.put("sfdx", Util.null2String(resultList.get(0).get("sfdx")));
                    map.put("zddxfz", Util.null2String(resultList.get(0).get("zddxfz")));
                    map.put("dxhs", Util.null2String(resultList.get(0).get("dxhs")));
                    map.put("sfxx", resultList.get(0).get("sfxx"));
                    map.put("xxbdkzdjb", resultList.get(0).get("xxbdkzdjb"));
                } else {
                    map.put("edsc", "0");
                }
                map.put("bdlx", ClassSegmentTypeEnum.OVERTIME_PLAN.getKey());
                map.put("dtkssj", overtimePlan.get("kssj"));
                map.put("dtjssj", overtimePlan.get("jssj"));
                map.put("ksdk", CheckBoxEnum.UNCHECKED.getKey());
                map.put("jsdk", CheckBoxEnum.UNCHECKED.getKey());
                //查询日期是否休息
                if (schedulingdateMap != null && schedulingdateMap.size() > 0) {
                    map.put("sfxx", Util.null2String(schedulingdateMap.get(0).get("sfxx")));
                }
                // Default early and late punch allowances of 60 minutes. They are replaced below
                // when the plan's attendance item is found.
                map.put("tqdkfzs", "60");
                map.put("thdkfzs", "60");
                map.put("rqlx", dateMap.get(overtimeEntry.getKey()));
                map.put("edxss", overtimePlan.get("jbsc"));
                map.put("jblx", overPlanattendanceItems);
                //属于当天
                map.put("gsrq", ClassBelongToEnum.NOWDAY.getKey());
                // Only the first attendance item row is used. Its must-punch flags, punch
                // allowances and the jbwdhlfzs and jbzzhlfzs values override the defaults.
                if (overPlanattendanceItems.size() > 0) {
                    map.put("ksdk", overPlanattendanceItems.get(0).get("ksjbbxydk"));
                    map.put("jsdk", overPlanattendanceItems.get(0).get("jsjbbxydk"));
                    map.put("tqdkfzs", overPlanattendanceItems.get(0).get("tqdkyxfzs"));
                    map.put("thdkfzs", overPlanattendanceItems.get(0).get("thdkyxfzs"));
                    map.put("jbwdhlfzs", overPlanattendanceItems.get(0).get("jbwdhlfzs"));
                    map.put("jbzzhlfzs", overPlanattendanceItems.get(0).get("jbzzhlfzs"));
                }
                // With zero or one segment already in the list, the plan is simply appended
                // without comparing times. Because every inserted plan joins resultList, later
                // plans on the same day are also compared against earlier plans.
                if (resultList.size() > 1) {
                    //计算出该天最早一条和最晚一条返回数据的开始时间
                    String kssjbegin = Utils.getkssjTime(resultList.get(0), overtimeEntry.getKey());
                    String kssjend = Utils.getkssjTime(resultList.get(resultList.size() - 1), overtimeEntry.getKey());
                    String kssj = overtimePlan.get("ksrq") + " " + overtimePlan.get("kssj");
                    //判断开始时间是否在最早一条数据之前
                    if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjbegin)) < 0) {
                        if (resultList.get(0).get("dtkssj").equals(overtimePlan.get("jssj")) && resultList.get(0).get("ksdk").equals(CheckBoxEnum.CHECKED.getKey()) &&
                                map.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey()) && map.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())) {

                        }
                        resultList.add(0, map);
                        continue;
                    }
                    //判断开始时间是否在最晚一条数据之后
                    if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjend)) > 0) {
                        if (resultList.get(0).get("dtjssj").equals(overtimePlan.get("kssj")) && resultList.get(0).get("jsdk").equals(CheckBoxEnum.CHECKED.getKey()) &&
                                map.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey()) && map.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())) {

                        }
                        resultList.add(map);
                        continue;
                    }
                    // Otherwise the plan is inserted before the first segment j whose start is not
                    // earlier than the plan's start, while segment j-1 starts no later. For
                    // example, with segments at 08:00, 13:00 and 18:00 and a plan at 12:00, j=1
                    // matches (13:00 >= 12:00 and 08:00 <= 12:00), so the plan lands at index 1.
                    for (int j = 1; j < resultList.size(); j++) {
                        String kssj1 = Utils.getkssjTime(resultList.get(j), overtimeEntry.getKey());
                        String kssj2 = overtimePlan.get("ksrq") + " " + overtimePlan.get("kssj");
                        String kssj3 = Utils.getkssjTime(resultList.get(j - 1), overtimeEntry.getKey());
                        //判断该天返回数据除开最早和最晚一条数据得出开始时间是否在这之间
                        if (DateUtil.getTime(kssj1).compareTo(DateUtil.getTime(kssj2)) >= 0 && DateUtil.getTime(kssj3).compareTo(DateUtil.getTime(kssj2)) <= 0) {
                            resultList.add(j, map);
                            break;
                        }
                    }
                } else {
                    resultList.add(map);
                }
            }
        }

        schedulMap.put("schedulingResultsMap",resultMap);
        schedulMap.put("clockInTimeDataMap",clockInTimeDataMap);

        log.info("SchedulingResults : [{}]",schedulMap);
        return schedulMap;
    }

    /**
     * Loads the calendar rows (date, lunar date, date type, weekday) for year nd. A non-empty glpb
     * selects the calendar linked to that record. Otherwise the default calendar of the person's
     * subcompany is used, and the person id comes from this command's params rather than the
     * argument.
     */
    public List<Map<String, Object>> getDate(Map<String, Object> param) {
        String userId =  params.get("pbdx").toString();
        String nd = Util.null2String(param.get("nd"));
        String glpb = Util.null2String(param.get("glpb"));
        String sql = "select nd,rq,nlrq,rqlx,xq,rlmc from uf_jcl_kq_rlxx a left join uf_jcl_kq_glpb  b on a.rlmc=b.qyrl where b.id=? and a.nd=? ";
        List<Map<String, Object>> dataList = null;
        //查询出该日历
        if ("".equals(glpb)) {
            sql = "select subcompanyid1 from hrmresource where id =?";
            // The person must exist in hrmresource with a subcompanyid1 value, because that value
            // is read with toString.
            Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, userId);
            String subcompanyid1 = departMentMap.get("subcompanyid1").toString();
            dataList = Utils.getDefaultDateList(subcompanyid1, nd);
        } else {
            dataList = DbTools.getSqlToList(sql, glpb, nd);
        }

        return dataList;
    }

    /**
     * Mutates scheduleMap in place: it may retype a work segment as overtime, attach its overtime
     * attendance items, and raise its early and late punch allowances.
     */
    public void adjustWorkOverTimeClass(Map<String,Object>scheduleMap,List<Map<String, Object>> attendanceItems,
                                        CommandContext commandContext){
        String bdlx = Util.null2String(scheduleMap.get("bdlx"));
        String sfxx = Util.null2String(scheduleMap.get("sfxx"));
        String xxbdkzdjb = Util.null2String(scheduleMap.get("xxbdkzdjb"));
        //休息日且勾选了休息班段可转加班时，工作时段视为加班计划
        if(CheckBoxEnum.CHECKED.getKey().equals(sfxx) && CheckBoxEnum.CHECKED.getKey().equals(xxbdkzdjb) &&
                bdlx.equals(ClassSegmentTypeEnum.WORK_TIME.getKey())){
            //赋值该班次原始的班段类型后，班次的班段类型替换
            scheduleMap.put("beforeClassSegment",bdlx);
            scheduleMap.put("bdlx", ClassSegmentTypeEnum.OVERTIME_PLAN.getKey());
            // The local bdlx is updated as well, so the branch tests below see the overtime plan
            // type and take the converted-work-time branch.
            bdlx = ClassSegmentTypeEnum.OVERTIME_PLAN.getKey();
        }
        if (Utils.ifOverTimeClassSegment(scheduleMap.get("bdlx").toString())) {
            Map<String, Object> getWorkOverTimeParam = Maps.newHashMap();
            getWorkOverTimeParam.put("attendanceItems",attendanceItems);
            getWorkOverTimeParam.put("rqlx",scheduleMap.get("rqlx"));
            // workfor is derived from the segment type, so WorkOvertimeItemCmd can pick the
            // attendance items that fit the segment and the date type rqlx.
            getWorkOverTimeParam.put("workfor",  Utils.getWorkFor(bdlx));
            List<Map<String, Object>> workTimeBeItems = Lists.newArrayList();
            if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)) {
                Map<String, Object> result = new WorkOvertimeItemCmd(getWorkOverTimeParam).execute(commandContext);
                workTimeBeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            } else if (ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx)) {
                Map<String, Object> result = new WorkOvertimeItemCmd(getWorkOverTimeParam).execute(commandContext);
                workTimeBeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            } else if (ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx) &&
                    ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("beforeClassSegment"))) {
                Map<String, Object> result = new WorkOvertimeItemCmd(getWorkOverTimeParam).execute(commandContext);
                workTimeBeItems = (List<Map<String, Object>>) result.get("attendanceItems");
                scheduleMap.put("jblx", workTimeBeItems);
            } else if (ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey().equals(bdlx)) {
                Map<String, Object> result = new WorkOvertimeItemCmd(getWorkOverTimeParam).execute(commandContext);
                workTimeBeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            }
            // Each allowance becomes the larger of the segment's value and the first item's value,
            // with empty treated as 0. For example, tqdkfzs 30 against an item tqdkyxfzs of 60
            // stores the Integer 60, while 90 against 60 stays unchanged. Non-numeric text makes
            // Integer.valueOf throw NumberFormatException.
            if (workTimeBeItems.size() > 0) {
                int tqdkfzs = Integer.valueOf(Util.null2String(scheduleMap.get("tqdkfzs")).equals("") ? "0" : Util.null2String(scheduleMap.get("tqdkfzs")));
                int thdkfzs = Integer.valueOf(Util.null2String(scheduleMap.get("thdkfzs")).equals("") ? "0" : Util.null2String(scheduleMap.get("thdkfzs")));
                int tqdkyxfzs = Util.null2String(workTimeBeItems.get(0).get("tqdkyxfzs")).equals("") ? 0 : Integer.valueOf(Util.null2String(workTimeBeItems.get(0).get("tqdkyxfzs")));
                int thdkyxfzs = Util.null2String(workTimeBeItems.get(0).get("thdkyxfzs")).equals("") ? 0 : Integer.valueOf(Util.null2String(workTimeBeItems.get(0).get("thdkyxfzs")));
                if (tqdkyxfzs > tqdkfzs) {
                    scheduleMap.put("tqdkfzs", tqdkyxfzs);
                }
                if (thdkyxfzs > thdkfzs) {
                    scheduleMap.put("thdkfzs", thdkyxfzs);
                }
            }
        }
    }

}
