/*
 * Runs the scheduled attendance analysis over a five-day window ending at nowDate. For every
 * employee whose status is not 5, 4 or 7, it hands one shared set of data to the analysis wrapper.
 * That data is the punches from hrmschedulesign plus the make-up punch records, merged, sorted by
 * time and grouped by user id, together with the attendance results for the two days before
 * nowDate. Each employee also gets their own attendance and work-hour items. After every employee
 * has been analysed, allowance records are generated for the day before nowDate through nowDate.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.job;

import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.jucailinkq.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.jucailinkq.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.jucailinkq.attendance.workflow.service.AllowanceService;
import com.engine.jucailinkq.attendance.workflow.service.impl.AllowanceServiceImpl;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.schedule.BaseCronJob;

public class AttendanceAnalysisJob extends BaseCronJob {
    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisJob.class);
    private AttendancePlanService basicsetService = ServiceUtil.getService(AttendancePlanServiceImpl.class);

    private AttendanceAnalysisWrapper attendanceAnalysisService = ServiceUtil.getService(AttendanceAnalysisWrapper.class);

    private AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);

    /**
     * When non-empty, it replaces today as nowDate, and the four-day lookback is counted back from
     * it.
     */
    private String executeDate;

    public void execute() {
        log.debug("********AttendanceAnalysisJob  start********");
        String queryUserSql = "select id from hrmresource where status <> '5' and status <> '4' and status <> '7'";
        List<Map<String, Object>> userList = DbTools.getSqlToList(queryUserSql);

        String beforeFourDayDate = DateUtil.getCurrentDateMinusDay(4);
        String nowDate = DateUtil.getCurrentDate();

        // Both dates must be reset together so the window stays five days long, e.g. executeDate 2
        // gives a window starting four days earlier.
        if (executeDate != null && !"".equals(executeDate)) {
            nowDate = executeDate;
            beforeFourDayDate = DateUtil.beforeDay(executeDate, 4L);
        }


        String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and signdate >= ? and signdate <= ? order by signdate,signtime";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, beforeFourDayDate, nowDate);

        // Columns are aliased to userid, signdate and signtime so the make-up rows merge with the
        // punch rows and pass through the same sort and grouping.
        sql = "select id,bdkry userid,dkrq signdate,dksj signtime from uf_jcl_kq_bdkjl where dkrq >= ? and dkrq <= ? and jlzt=1 order by dkrq,dksj";
        List<Map<String, Object>> makeUpList = DbTools.getSqlToList(sql, beforeFourDayDate, nowDate);
        if (makeUpList.size() > 0) {
            dataList.addAll(makeUpList);
        }

        /**
         * 对打卡数据按照时间排序
         */
        dataList = dataList.stream().sorted(Comparator.comparing(e -> DateUtil.getTime((e.get("signdate") + " " + e.get("signtime"))).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());

        // Null user ids become the empty-string key instead of failing the grouping.
        Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
        //最近2天(前天 昨天)的出勤结果
        sql = "select sjzt,sgsj,ygid,rq from uf_jcl_kq_cqjg where rq>=? and rq<=?";
        // Only the two days before nowDate are read, so nowDate itself has no prior result here.
        List<Map<String, Object>> attendaceResult = DbTools.getSqlToList(sql, DateUtil.beforeDay(nowDate, 2L), DateUtil.beforeDay(nowDate, 1L));
        // Results are keyed by ygid, so the per-user lookup below uses the string user id.
        Map<String, List<Map<String, Object>>> attendaceGroupById = attendaceResult.stream().collect(Collectors.groupingBy(e -> e.get("ygid").toString()));

        //本系统下的扩展判断要提前初始化
        CommonUtil.initExtensionClassHolder();
        for (Map<String, Object> userMap : userList) {
            //人员Id
            String userId = Util.null2String(userMap.get("id"));
            //缓存人员考勤时间
            Map<String, Map<String, Object>> clockInTimeMap = Maps.newHashMap();

            /*
             * 获取该人员考勤项目和工时项目
             */
            Map<String, Object> paramMap = Maps.newHashMap();
            // The item lookups span the same five-day window as the punch data.
            paramMap.put("startDate", beforeFourDayDate);
            paramMap.put("endDate", nowDate);
            paramMap.put("resourceId", userId);
            // The service returns its list under the "data" key, which is cast directly to a list
            // of rows.
            Map<String, Object> dataMap = basicsetService.getAttendanceItemsByPerson(paramMap);
            List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");

            Map<String, Object> workHourdataMap = basicsetService.getWorkHoursItemByPerson(paramMap);
            List<Map<String, Object>> workHourItems = (List<Map<String, Object>>) workHourdataMap.get("data");

            // The lists come from groupingBy maps, so an employee with no punches or no prior
            // results in the window is passed null, not an empty list. The clock-in map is fresh
            // for each employee.
            attendanceAnalysisService.attendanceAnalysis(userId, nowDate, collect.get(userMap.get("id")), attendanceItems, workHourItems, clockInTimeMap, attendaceGroupById.get(userId));


        }

        /**
         * 生成津贴记录
         */
        Map<String, Object> param = Maps.newHashMap();
        // This runs only after the per-user loop, so allowances are built after every analysis for
        // the same dates has finished.
        param.put("startDate", DateUtil.beforeDay(nowDate, 1L));
        param.put("endDate", nowDate);
        allowanceService.addAllowanceRecords(param);


        log.debug("********AttendanceAnalysisJob  end********");
    }
}
