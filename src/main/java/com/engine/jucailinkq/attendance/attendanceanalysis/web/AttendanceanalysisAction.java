/*
 * Exposes REST endpoints for attendance analysis and its supporting data. The GET endpoint merges
 * clock-in and approved make-up punches with stored attendance results. It then loads each
 * person's attendance items, work-hour items and scheduling, runs the analysis wrapper once per
 * person per day, and finally records allowances. getAnalysisDate collects per-person punches,
 * leave, business trips, overtime plans and overtime results, with item names resolved for
 * display. The last three endpoints read default calendars, reset the default flag of an
 * organization's calendars, and count references to a calendar. Every endpoint catches any
 * exception, logs it, and returns ApiReturnTools.error with code "500".
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.web;

import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.UtilService;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.jucailinkq.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.jucailinkq.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.jucailinkq.attendance.enums.ApplicableOrganizationEnum;
import com.engine.jucailinkq.attendance.workflow.service.AllowanceService;
import com.engine.jucailinkq.attendance.workflow.service.impl.AllowanceServiceImpl;
import com.engine.jucailinkq.common.util.ApiReturnTools;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * Holds no per-request state; each endpoint reads its parameters from the request map and queries
 * the database through DbTools.
 */
public class AttendanceanalysisAction {
    private static final Logger log = LoggerFactory.getLogger(AttendanceanalysisAction.class);

    /**
     * Services are looked up through ServiceUtil.getService once, when the action is built, and
     * are reused by every request. basicsetService supplies per-person attendance items and
     * work-hour items, and utilService builds the scheduling map.
     */
    private AttendancePlanService basicsetService = ServiceUtil.getService(AttendancePlanServiceImpl.class);
    private UtilService utilService=ServiceUtil.getService(UtilServiceImpl.class);

    /**
     * attendanceAnalysisService runs the analysis for one person and one day, and allowanceService
     * writes the allowance summary after the analysis calls.
     */
    private AttendanceAnalysisWrapper attendanceAnalysisService = ServiceUtil.getService(AttendanceAnalysisWrapper.class);

    private AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);

    @GET
    @Path("/attendanceAnalysisByHrmAndDate")
    @Produces(MediaType.TEXT_PLAIN)
    public String getSchedulingData(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            String startDate =Util.null2String(paramMap.get("startDate"));
            // The punch and scheduling queries use bounds from DateUtil.beforeDay/AfterDay with an
            // offset of 2, while the day loop only visits startDate through endDate, so edge days
            // are analysed with punch rows from outside the requested range available.
            String startBeforeDate=DateUtil.beforeDay(startDate,2);
            String endDate =Util.null2String(paramMap.get("endDate"));
            String endAfterDate=DateUtil.AfterDay(endDate,2);
            String userIds = Util.null2String(paramMap.get("userIds"));
            // Drives the inclusive loop below: with betweenDays of 6, the analysis is called seven
            // times per person, for offsets 0 through 6 from startDate.
            int betweenDays = DateUtil.getBetWeenDays(startDate, endDate);
			// Called once per request, before any per-person work starts.
			CommonUtil.initExtensionClassHolder();// 加载扩展类
            // An empty userIds analyses every person whose status is not 4, 5 or 7; otherwise only
            // the listed ids are analysed.
            if("".equals(userIds)){
                //不传就是所有(还是要判断在职离职等) - 任务(周期)
                String queryUserSql = "select id from hrmresource where status <> '5' and status <> '4' and status <> '7'";
                // Only this list drives the loop; the punch queries below are not restricted by
                // user, so they return rows for everyone.
                List<Map<String, Object>> userList = DbTools.getSqlToList(queryUserSql);
                //考勤记录
                String sql="select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and signdate >= ? and signdate <= ? order by signdate,signtime";
                List<Map<String, Object>> dataList = DbTools.getSqlToList(sql,startBeforeDate,endAfterDate);
                //补打卡记录
                sql="select id,bdkry userid,dkrq signdate,dksj signtime from uf_jcl_kq_bdkjl where dkrq >= ? and dkrq <= ? and jlzt=1 order by dkrq,dksj";
                // Make-up punch columns are aliased to userid, signdate and signtime so these rows
                // can be merged with and grouped like ordinary punches; only rows with jlzt=1 are
                // taken.
                List<Map<String, Object>> makeUpList = DbTools.getSqlToList(sql, startBeforeDate, endAfterDate);
                if(makeUpList.size()>0){
                    dataList.addAll(makeUpList);
                }
                // Each query was ordered on its own, so after addAll the make-up rows would trail
                // the punches. The merged list is sorted by signdate plus signtime, parsed by
                // DateUtil.getTime and read at UTC+8 as epoch milliseconds. Stream sorting is
                // stable, so rows with equal times keep punch-before-make-up order.
                dataList=dataList.stream().sorted(Comparator.comparing(e -> {
                    return DateUtil.getTime(e.get("signdate") + " " + e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli();
                })).collect(Collectors.toList());
                // groupingBy keeps encounter order, so each person's list stays chronological
                // after grouping.
                Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));

                //查询日期范围内人员考勤结果记录
                sql="select sjzt,sgsj,ygid,rq from uf_jcl_kq_cqjg where rq>=? and rq<=?";
                // Results use the unpadded range and are grouped by ygid, then per person by rq,
                // so the day loop can fetch one day's rows directly.
                List<Map<String, Object>> attendaceResult=DbTools.getSqlToList(sql, startDate,endDate);
                Map<String, List<Map<String, Object>>> attendaceGroupById=attendaceResult.stream().collect(Collectors.groupingBy(e->e.get("ygid").toString()));
                //逐人按日分析考勤
                for (Map<String, Object> userMap : userList) {
                    String userId = userMap.get("id").toString();
                    log.info("***********analysis userId:{} start***********", userId);
                    // Created empty for each person. The same instance goes into the scheduling
                    // call and into every day's analysis call, so anything one call stores in it
                    // is visible to the later calls for this person.
                    Map<String, Map<String, Object>> clockInTimeMap = Maps.newHashMap();
                    //根据用户信息获取考勤组对应的考勤规则获取考勤项
                    Map<String, Object> param = Maps.newHashMap();
                    param.put("startDate", startBeforeDate);
                    param.put("endDate", endAfterDate);
                    param.put("resourceId", userId);
                    //获取考勤项数据
                    Map<String, Object> dataMap =basicsetService.getAttendanceItemsByPerson(param);
                    // The item and work-hour lookups receive the padded window and this person as
                    // resourceId, and each result is read from the "data" entry of the returned
                    // map.
                    List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");

                    //获取工作时长数据
                    Map<String, Object> workHourdataMap = basicsetService.getWorkHoursItemByPerson(param);
                    List<Map<String, Object>> workHourItems = (List<Map<String, Object>>) workHourdataMap.get("data");
                    //班次排班规则
                    //排班信息

                    Map<String, Object> classesParamMap=Maps.newHashMap();
                    // Scheduling query: table uf_pbjg, personnel organization type, this person as
                    // pbdx, page 1 with a page size of 9999 so one page covers the whole padded
                    // window.
                    classesParamMap.put("tableName","uf_pbjg");
                    classesParamMap.put("startDate",startBeforeDate);//开始时间
                    classesParamMap.put("endDate",endAfterDate);//结束时间
                    classesParamMap.put("pblx",ApplicableOrganizationEnum.PERSONNEL.getKey());
                    classesParamMap.put("pbdx",userId);
                    classesParamMap.put("current","1");
                    classesParamMap.put("pageSize",9999);
                    classesParamMap.put("recurrence",1);
                    classesParamMap.put("clockInTimeMap",clockInTimeMap);
                    // clockInData receives the full merged punch list for all fetched users, not
                    // just this person's group.
                    classesParamMap.put("clockInData",dataList);
                    classesParamMap.put("attendanceItems",attendanceItems);
                    Map<String, Object> schedulMap=utilService.getSchedulingInFormation(classesParamMap);
                    // Starts as an empty map so that attendaceResultMap.get(date) yields null,
                    // rather than failing, for a person with no stored results.
                    Map<String, List<Map<String, Object>>> attendaceResultMap=Maps.newHashMap();
                    if(attendaceGroupById.get(userId)!=null&&attendaceGroupById.get(userId).size()>0){
                        attendaceResultMap=attendaceGroupById.get(userId).stream().collect(Collectors.groupingBy(e->e.get("rq").toString()));
                    }
                    for (int i = 0; i <= betweenDays; i++) {
						String date = DateUtil.AfterDay(startDate, i);
                        // For one day, passes this person's punches (null when the person has
                        // none), the items, the schedule, the work hours, the shared
                        // clockInTimeMap, and that day's stored result rows (null when none).
                        attendanceAnalysisService.attendanceAnalysisForApi(userId, date,collect.get(userId),attendanceItems,schedulMap,workHourItems,clockInTimeMap,attendaceResultMap.get(date));
					}
                    //补贴信息汇总统计
                    allowanceService.addAllowanceRecords(paramMap);
                }
            }else{
                //人员id拼入SQL,只保留数字和逗号
                userIds = userIds.replaceAll("[^0-9,]", "");
                //逗号分割通过in处理
                String sql="select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and userid in ("+userIds+") and  signdate >= ? and signdate <= ? order by signdate,signtime";
                List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, startBeforeDate,endAfterDate);
                //补打卡记录
                sql="select id,bdkry userid,dkrq signdate,dksj signtime from uf_jcl_kq_bdkjl where bdkry in ("+userIds+") and dkrq >= ? and dkrq <= ? and jlzt=1 order by dkrq,dksj";
                List<Map<String, Object>> makeUpList = DbTools.getSqlToList(sql, startBeforeDate, endAfterDate);
                if(makeUpList.size()>0){
                    dataList.addAll(makeUpList);
                }
                // Same merge ordering as the all-persons branch: a stable sort by parsed signdate
                // and signtime at UTC+8.
                dataList=dataList.stream().sorted(Comparator.comparing(e -> {
                    return DateUtil.getTime(e.get("signdate") + " " + e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli();
                })).collect(Collectors.toList());
                Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
                //查询日期范围内人员考勤结果记录
                sql="select sjzt,sgsj,ygid,rq from uf_jcl_kq_cqjg where rq>=? and rq<=? and ygid in ("+userIds+")";
                List<Map<String, Object>> attendaceResult=DbTools.getSqlToList(sql,startDate,endDate);
                Map<String, List<Map<String, Object>>> attendaceGroupById=attendaceResult.stream().collect(Collectors.groupingBy(e->e.get("ygid").toString()));
                // Ids are visited in the order given; an id listed twice is analysed twice.
                for (String userId : userIds.split(",")) {
                    Map<String, Object> param = Maps.newHashMap();
                    Map<String, Map<String, Object>> clockInTimeMap = Maps.newHashMap();
                    param.put("startDate", startBeforeDate);
                    param.put("endDate", endAfterDate);
                    param.put("resourceId", userId);
                    //获取考勤项数据
                    Map<String, Object> dataMap =basicsetService.getAttendanceItemsByPerson(param);
                    List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");

                    //获取工作时长数据
                    Map<String, Object> workHourdataMap = basicsetService.getWorkHoursItemByPerson(param);
                    List<Map<String, Object>> workHourItems = (List<Map<String, Object>>) workHourdataMap.get("data");
                    //班次排班规则
                    //排班信息
                    Map<String, Object> classesParamMap=Maps.newHashMap();
                    classesParamMap.put("tableName","uf_pbjg");
                    classesParamMap.put("startDate",startBeforeDate);//开始时间
                    classesParamMap.put("endDate",endAfterDate);//结束时间
                    classesParamMap.put("pblx",ApplicableOrganizationEnum.PERSONNEL.getKey());
                    classesParamMap.put("pbdx",userId);
                    classesParamMap.put("current","1");
                    classesParamMap.put("pageSize",9999);
                    classesParamMap.put("recurrence",1);
                    classesParamMap.put("clockInTimeMap",clockInTimeMap);
                    classesParamMap.put("clockInData",dataList);
                    classesParamMap.put("attendanceItems",attendanceItems);
                    // clockInData here holds the merged punches of every listed id, not only this
                    // one.
                    Map<String, Object> schedulMap=utilService.getSchedulingInFormation(classesParamMap);
                    Map<String, List<Map<String, Object>>> attendaceResultMap=Maps.newHashMap();
                    if(attendaceGroupById.get(userId)!=null&&attendaceGroupById.get(userId).size()>0){
                        attendaceResultMap=attendaceGroupById.get(userId).stream().collect(Collectors.groupingBy(e->e.get("rq").toString()));
                    }
                    for (int i = 0; i <= betweenDays; i++) {
						String date = DateUtil.AfterDay(startDate, i);
                        attendanceAnalysisService.attendanceAnalysisForApi(userId, date,collect.get(userId),attendanceItems,schedulMap,workHourItems,clockInTimeMap,attendaceResultMap.get(date));
					}
                }
                //补贴信息汇总统计
                paramMap.put("empIds", paramMap.get("userIds"));
                allowanceService.addAllowanceRecords(paramMap);
            }
            // On success the endpoint returns null; only the failure path builds an ApiReturnTools
            // body.
            return null;
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            // This endpoint returns the exception message, whereas the others return a fixed text.
            return ApiReturnTools.error("500", e.getMessage());
        }
    }

    @POST
    @Path("/getAnalysisDate")
    @Produces(MediaType.TEXT_PLAIN)
    public String getAnalysisDate(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            String startDate =Util.null2String(paramMap.get("startDate"));
            String endDate =Util.null2String(paramMap.get("endDate"));
            String userIds = Util.null2String(paramMap.get("userIds"));
            //人员id拼入SQL,只保留数字和逗号
            userIds = userIds.replaceAll("[^0-9,]", "");

            String sql="select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and userid in ("+userIds+") and  signdate >= ? and signdate <= ? order by signdate,signtime";
            // Punches use a window widened by one day on each side. Unlike the GET endpoint,
            // nothing is sorted here, so each person's list has query-ordered punches followed by
            // make-up rows.
            List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, DateUtil.beforeDay(startDate,1),DateUtil.AfterDay(endDate,1));
            //补打卡记录
            sql="select id,bdkry userid,dkrq signdate,dksj signtime, lcid, bdklx from uf_jcl_kq_bdkjl where bdkry in ("+userIds+") and dkrq >= ? and dkrq <= ? and jlzt=1 order by dkrq,dksj";
            List<Map<String, Object>> makeUpList = DbTools.getSqlToList(sql, DateUtil.beforeDay(startDate,1), DateUtil.AfterDay(endDate,1));
            sql = "select id,mc from uf_jcl_kq_kqxm";
            // Maps item id to item name, for labelling make-up, leave, trip and overtime types.
            // Collectors.toMap throws on a repeated id, which ends in the catch.
            List<Map<String, Object>> items = DbTools.getSqlToList(sql);
            Map<String, String> itemMap = items.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> Util.null2String(e.get("mc"))));
            if(makeUpList.size()>0){
                //中文展示
                for (Map<String, Object> makeUpItem : makeUpList) {
                    // sjly "2" marks a row as a make-up punch; ordinary punch rows carry no sjly
                    // key.
                    makeUpItem.put("sjly", "2");
                    makeUpItem.put("bdklxName", itemMap.get(Util.null2String(makeUpItem.get("bdklx"))));
                }
                dataList.addAll(makeUpList);
            }
            Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));

            //请假
            sql="select a.qjry,a.jqlx,a.cxjqj,b.ksrq,b.kssj,b.jsrq,b.jssj,b.qjsc,b.qtj,b.btj from uf_jcl_kq_qjjl a left join uf_jcl_kq_qjjl_dt1 b on a.id = b.mainid where a.qjry in ("+userIds+") and b.ksrq>=? and b.ksrq<=? and (b.cxqj=0 or b.cxqj is null) order by b.ksrq,b.kssj";
            // Leave detail rows whose start date falls in the range and whose cxqj is 0 or null,
            // joined to their header for person, type and cxjqj.
            List<Map<String, Object>> askforLeaveList = DbTools.getSqlToList(sql, startDate,endDate);
            //change item name
            for (Map<String, Object> map : askforLeaveList) {
                // The name stays null when the type value matches no id in itemMap.
                map.put("jqlx_name", itemMap.get(map.get("jqlx")));
            }
            Map<String, List<Map<String, Object>>> askforLeavecollect = askforLeaveList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("qjry"))));

            //出差
            sql="select b.ccr,a.cclx,a.ccsd,b.ksrq,b.jsrq,b.kssj,b.jssj,b.ccsc,b.qtcc,b.btcc,b.cxcc from uf_jcl_kq_ccjl a left join uf_jcl_kq_ccjl_dt1 b on a.id = b.mainid where b.ccr in ("+userIds+") and b.ksrq>=? and b.ksrq<=? and (b.cxcc=0 or b.cxcc is null) order by b.ksrq,b.kssj";
            // Trip detail rows are filtered by start date and by cxcc being 0 or null, with the
            // traveller taken from the detail row.
            List<Map<String, Object>> evectionList = DbTools.getSqlToList(sql, startDate, endDate);
            //change item name
            for (Map<String, Object> map : evectionList) {
                map.put("cclx_name", itemMap.get(map.get("cclx")));
            }
            Map<String, List<Map<String, Object>>> evectioncollect = evectionList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("ccr"))));

            //加班
            sql="select b.jbry,b.ksrq,b.kssj,b.jblx,b.jsrq,b.jssj,b.jbsc,b.gsrq from uf_jcl_kq_jbjh a left join uf_jcl_kq_jbjh_dt1 b on a.id=b.mainid where b.jbry in ("+userIds+") and b.gsrq>=? and b.gsrq<=? and (b.jbcx=0 or b.jbcx is null) and a.jlzt=1 order by b.ksrq,b.kssj";
            // Overtime plans are filtered by gsrq rather than start date, need jlzt=1 on the
            // header, and exclude rows whose jbcx is set.
            List<Map<String, Object>> overPlanDataList = DbTools.getSqlToList(sql, startDate, endDate);
            //change item name
            for (Map<String, Object> map : overPlanDataList) {
                map.put("jblx_name", itemMap.get(map.get("jblx")));
            }
            Map<String, List<Map<String, Object>>> overPlancollect = overPlanDataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("jbry"))));

            //考勤结果中的加班
            sql="select szjg,jbry,sjksrq,jbjgly,sjjsrq,sjkssj,sjjssj,sjjbsc,jblx,zt from uf_jcl_kq_jbjg where jbry in ("+userIds+") and sjksrq>=? and sjjsrq<=? order by sjksrq,sjkssj";
            // A result is kept only if it starts on or after startDate and ends on or before
            // endDate, so one spanning either bound is left out.
            List<Map<String, Object>> overPlanResultList = DbTools.getSqlToList(sql, startDate,endDate);
            //change item name
            for (Map<String, Object> map : overPlanResultList) {
                map.put("jblx_name", itemMap.get(map.get("jblx")));
            }
            Map<String, List<Map<String, Object>>> overResultcollect = overPlanResultList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("jbry"))));
            // 返回结果集
            List<Map<String, Object>> resultList = Lists.newArrayList();
            // Builds one entry per requested id, even when that id has no records; each of the
            // five lists is null when there is nothing for it.
            for (String userId : userIds.split(",")) {
                Map<String, Object> map = Maps.newHashMap();
                Map<String, List<Map<String, Object>>> map1 = Maps.newHashMap();
                map1.put("signDate", collect.get(userId));
                map1.put("askforLeave", askforLeavecollect.get(userId));
                map1.put("evection", evectioncollect.get(userId));
                map1.put("overPlan", overPlancollect.get(userId));
                map1.put("overResult", overResultcollect.get(userId));
                map.put("userId", userId);
                map.put("data", map1);
                resultList.add(map);
            }
            return ApiReturnTools.success(resultList);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }

    @POST
    @Path("/getDefaultCalendar")
    @Produces(MediaType.TEXT_PLAIN)
    public String getDefaultCalendar(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            String sql = "select id, szjg, rlmc, rlsm from uf_jcl_kq_rlmc where mrrl = '1' and szjg=?";
            // Returns the calendars of organization szjg whose mrrl flag is '1'.
            List<Map<String, Object>> calendarList = DbTools.getSqlToList(sql, paramMap.get("szjg"));
            return ApiReturnTools.success(calendarList);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }

    @POST
    @Path("/dumpDefaultCalendar")
    @Produces(MediaType.TEXT_PLAIN)
    public String dumpDefaultCalendar(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            // Sets mrrl to '0' on every calendar of organization szjg. The reply is a one-element
            // list whose update value is "1" when DbTools.update reports success and "0"
            // otherwise.
            String sql = "update uf_jcl_kq_rlmc set mrrl = '0' where szjg=?";
            List<Map<String, Object>> resultList = Lists.newArrayList();
            Map<String, Object> map = Maps.newHashMap();
            if (DbTools.update(sql, paramMap.get("szjg"))) {
                map.put("update", "1");
            } else {
                map.put("update", "0");
            }
            resultList.add(map);
            return ApiReturnTools.success(resultList);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }

    @POST
    @Path("/getCalendarRef")
    @Produces(MediaType.TEXT_PLAIN)
    public String getCalendarRef(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            String calendarId = Util.null2String(paramMap.get("id"));
            // Counts uf_jcl_kq_glpb rows whose qyrl equals the given calendar id; the reply is a
            // single row with refcount.
            String sql = "select count(id) refcount from uf_jcl_kq_glpb where qyrl = ?";
            List<Map<String, Object>> calendarList = DbTools.getSqlToList(sql, calendarId);
            return ApiReturnTools.success(calendarList);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }
}
