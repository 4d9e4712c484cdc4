/*
 * Backs the calendar scheduling screen with three operations: a paged radio-select table of
 * shifts, a monthly schedule grid for people, and bulk saving of one shift onto many people and
 * dates. For users other than UID 1, the grid and the save are limited to people reached through
 * the personnel-group rows (uf_ryqz / uf_ryqz_dt1) whose group administrator is that user, plus
 * the user themselves. Each date's schedule comes from GetDatatableRecurrenceCmd, run through
 * commandExecutor. Each shift id is then mapped to its title, content and colour through a lookup
 * map loaded when the object is created. getColumns builds the matching column layout for the
 * grid.
 */
package com.engine.jucailinkq.attendance.component.britetro.service.impl;

import com.cloudstore.eccom.constant.WeaBoolAttr;
import com.cloudstore.eccom.pc.table.WeaTable;
import com.cloudstore.eccom.pc.table.WeaTableColumn;
import com.cloudstore.eccom.pc.table.WeaTableType;
import com.cloudstore.eccom.result.WeaResultMsg;
import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.component.britetro.service.WorkRulesService;
import com.engine.jucailinkq.attendance.component.persongroup.cmd.GetDatatableRecurrenceCmd;
import com.engine.jucailinkq.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.PersonGroupListTypeEnum;
import com.engine.jucailinkq.attendance.enums.RegularScheduleTypeEnum;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.BaseBean;
import weaver.general.PageIdConst;
import weaver.general.Util;

public class WorkRulesServiceImpl extends Service implements WorkRulesService {

    private static final Logger log = LoggerFactory.getLogger(WorkRulesServiceImpl.class);

    /**
     * Department, subcompany and shift lookups are loaded once, when the instance is constructed.
     * Changes made later in the database are not seen by this instance.
     */
    private Map<String, Object> departMentMap = PersongroupCommonUtil.getDepartMent();

    private Map<String, Object> subCompanyMap = PersongroupCommonUtil.getSubCompany();

    /**
     * Keyed by shift id. Each value is split on '&' below into title, content and colour, in that
     * order.
     */
    private Map<String, String> classesInformationMap = PersongroupCommonUtil.getClassesAndSimpleNameInformation();

    /**
     * 获取班次信息列表
     * @param resourceIds
     * @return
     */
    @Override
    public Map<String, Object> getWorkRulesList(String resourceIds) {
        Map<String, Object> resultMap = new HashMap<>(4);
        log.debug("getWorkRulesList : [{}]", resourceIds);
        // Looks up the form-mode id of the shift table, which CommonUtil.getAllDataIds needs to
        // find the shifts tied to each resource.
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_bcxx");
        Set<String> bcids = Sets.newHashSet();
        // Gathers, for every comma-separated resource id, the shift ids that apply on today's
        // date, both ends of the range being today. The Set removes shifts shared by several
        // resources.
        for (String resourceId : resourceIds.split(",")) {
            bcids.addAll(CommonUtil.getAllDataIds(resourceId, modeId, DateUtil.getCurrentDate(), DateUtil.getCurrentDate()));
        }
        WeaTable table = new WeaTable();
        String pageId = "936b04850b7b478cafd59d1cf4cb9fc1";
        table.setPageID(pageId);
        // The page UID includes the user id, so each user keeps their own page-size setting for
        // this table.
        table.setPageUID(String.format("%s_%s", pageId, user.getUID()));
        String pageSize = PageIdConst.getPageSize(pageId, user.getUID());
        table.setPagesize(pageSize);
        String fields = "t.id, t.mc,t.jc,t.ys,t.bcsdxx";
        table.setBackfields(fields);
        String fromSql = " from uf_jcl_kq_bcxx t ";
        table.setSqlform(fromSql);
        // Shows shifts that have no attendance organization, plus the collected ones. For example,
        // ids {3,7} give " where (attendance_organization is null or t.id in (3,7))".
        String sqlWhere = " where (attendance_organization is null";
        // Only all-digit ids go into the IN list. If none are left, the condition is just the null
        // check.
        String bcidList = bcids.stream().filter(id -> id != null && id.matches("\\d+")).collect(Collectors.joining(","));
        if (!"".equals(bcidList)) {
            sqlWhere += " or t.id in (" + bcidList + ")";
        }
        sqlWhere += ")";
        table.setSqlwhere(sqlWhere);
        table.setSqlprimarykey("id");

        table.getColumns().add(new WeaTableColumn("id").setDisplay(WeaBoolAttr.FALSE));
        table.getColumns().add(new WeaTableColumn("20%","班次名称","mc"));
        table.getColumns().add(new WeaTableColumn("20%","简称","jc"));
        table.getColumns().add(new WeaTableColumn("20%","颜色","ys"));
        table.getColumns().add(new WeaTableColumn("40%","班次时间","bcsdxx"));

        // RADIO makes the table single-select, so the caller picks exactly one shift.
        table.setTableType(WeaTableType.RADIO);
        WeaResultMsg result = new WeaResultMsg(false);
        result.putAll(table.makeDataResult());
        result.success();
        resultMap.putAll(result.getResultMap());
        return resultMap;
    }


    /**
     * 查询部门下的排班情况
     * @param params
     * @return
     */
    @Override
    public Map<String, Object> getDepartSchedule(Map<String, Object> params) {
        Map<String, Object> resultMap = new HashMap<>();
        String dateTime = Util.null2String(params.get("dateTime"));
        // pageSize and pageindex are required. A missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        int pageSize = Integer.valueOf(Util.null2String(params.get("pageSize")));
        int pageindex = Integer.valueOf(Util.null2String(params.get("pageindex")));

        String deparmentId = Util.null2String(params.get("deparment"));//部门ID
        String subcompanyId = Util.null2String(params.get("subcompany"));//分部ID
        String employeeIds = Util.null2String(params.get("employeeIds"));//人员
        String username = Util.null2String(params.get("username"));//姓名
        String psersongroup = Util.null2String(params.get("psersongroup"));//人员组
        // UID 1 is handled as the unrestricted case further down. Every other user is limited to
        // the people they manage.
        String userId = Util.null2String(Integer.valueOf(user.getUID()));//用户id
        String type = Util.null2String(params.get("type"));
        // 查询条件
        String conditions = " 1=1";
        if (!"".equals(subcompanyId)) {
            conditions += " and subcompanyid1=" + Util.getIntValue(subcompanyId);
        }
        if (!"".equals(deparmentId)) {
            conditions += " and departmentid=" + Util.getIntValue(deparmentId);
        }
        if (!"".equals(username)) {
            // Single quotes in the name are doubled so they stay inside the LIKE string literal.
            conditions += " and lastname like '%" + username.replace("'", "''") + "%'";
        }
        Set<String> psersongroupUserIds = null;
        // When a personnel group is given, its members become the candidate set. If employees were
        // also picked, only those who are members remain, so the result is the intersection.
        if (!"".equals(psersongroup)) {
            psersongroupUserIds = CommonUtil.getEmpGroupUserIds(psersongroup);
            if (!"".equals(employeeIds)) {
                //用户组 & 选择用户
                Set<String> ids = Sets.newHashSet();
                for (String employeeId : employeeIds.split(",")) {
                    if (psersongroupUserIds.contains(employeeId)) {
                        ids.add(employeeId);
                    }
                }
                psersongroupUserIds = ids;
            }
        } else if (!"".equals(employeeIds)) {
            // 只保留数字和逗号
            conditions += " and id in (" + employeeIds.replaceAll("[^0-9,]", "") + ")";
        }
        List<Map<String, Object>> dataTable = Lists.newArrayList();
        // Group members are looked up in chunks of 200 ids per query, which keeps each IN list
        // short. An empty candidate set runs no query and leaves dataTable empty.
        if (psersongroupUserIds != null && psersongroupUserIds.size() > 0) {
            String querySql = "select id,subcompanyid1,departmentid,workcode,lastname from hrmresource where " + conditions + " and id in (";
            List<String> numericUserIds = psersongroupUserIds.stream().filter(id -> id != null && id.matches("\\d+")).collect(Collectors.toList());
            List<List<String>> userIdPartitions = Lists.partition(numericUserIds, 200);
            for (List<String> userIdPartition : userIdPartitions) {
                String sql = querySql + String.join(",", userIdPartition) + ")";
                dataTable.addAll(DbTools.getSqlToList(sql));
            }
        }

        // Page window with a 1-based page index: pageindex 2 with pageSize 10 gives rows 10 up to,
        // but not including, 20.
        int startindex = (pageindex - 1) * pageSize;
        int endindex = pageindex * pageSize;
        // dateTime is a yyyy-MM month. For a 30-day month, startTime ends in "-01" and endTime
        // ends in "-30".
        int monthDays = DateUtil.getDays(dateTime, Calendar.DATE);
        String startTime = dateTime + "-01";
        String endTime = dateTime + "-" + monthDays;
        // UID 1 with no group selected sees every person matching the conditions, with no
        // effectTime. With a group selected, the group query result above is kept as it is.
        if ("1".equals(userId)) {
            if ("".equals(psersongroup)) {
                String querySql = "select id,subcompanyid1,departmentid,workcode,lastname from hrmresource ";
                if (!conditions.equals("")) {
                    querySql += " where " + conditions;
                }
                dataTable = DbTools.getSqlToList(querySql);
            }
        } else {
            // Other users first get the same candidate rows, then the loop below removes anyone
            // not in userIdMap.
            if ("".equals(psersongroup)) {
                String querySql = "select id,subcompanyid1,departmentid,workcode,lastname from hrmresource ";
                if (!conditions.equals("")) {
                    querySql += " where " + conditions;
                }
                dataTable = DbTools.getSqlToList(querySql);
            }
            //按当前用户管理的人员分组筛选
            String sql = "select a.list_type,b.mainid,b.empid,b.filters,b.bdate,b.edate from uf_ryqz a inner join uf_ryqz_dt1 b on a.id=b.mainid  where a.userfor=5 and a.fzgly=?";
            List<Map<String, Object>> personnelGrouping = DbTools.getSqlToList(sql, userId);
            // Keeps only group rows whose validity overlaps the month: the row must begin on or
            // before the month's last day and end on or after its first day, or have no end date.
            personnelGrouping = personnelGrouping.stream()
                    .filter(e -> DateUtil.getTime(endTime).compareTo(DateUtil.getTime(e.get("bdate").toString()))>=0 && (Util.null2String(e.get("edate")).equals("") || DateUtil.getTime(startTime).compareTo(DateUtil.getTime(e.get("edate").toString()))<=0)).collect(Collectors.toList());
            Map<String, String> userIdMap = Maps.newHashMap();
            // The current user can always see themselves, for the whole month.
            userIdMap.put(userId, startTime + "," + endTime);
            for (Map<String, Object> data : personnelGrouping) {
                String empid = Util.null2String(data.get("empid"));
                String filters = Util.null2String(data.get("filters"));
                String list_type = Util.null2String(data.get("list_type"));
                String bdate = Util.null2String(data.get("bdate"));
                String edate = Util.null2String(data.get("edate"));
                String date = "";
                // Clips each group row to the displayed month. The window starts at the later of
                // the month start and bdate, and ends at the earlier of the month end and edate,
                // or at the month end when there is no edate.
                if (DateUtil.getTime(startTime).compareTo(DateUtil.getTime(bdate)) >= 0) {
                    date = startTime;
                } else {
                    date = bdate;
                }
                if (edate.equals("") || DateUtil.getTime(endTime).compareTo(DateUtil.getTime(edate)) <= 0) {
                    date += "," + endTime;
                } else if (DateUtil.getTime(endTime).compareTo(DateUtil.getTime(edate)) > 0) {
                    if (DateUtil.getTime(endTime).compareTo(DateUtil.getTime(edate)) > 0) {
                        date += "," + edate;
                    }
                }
                //按人员
                if (PersonGroupListTypeEnum.PERSON.getKey().equals(list_type) && !"".equals(empid)) {
                    userIdMap.put(empid, date);
                    continue;
                }
                if (PersonGroupListTypeEnum.CONDITION.getKey().equals(list_type) && !"".equals(filters)) {
                    //按条件
                    filters = filters.replace("ａｎｄ", "and");
                    filters = filters.replace("ｏｒ", "or");
                    sql = "select id,seclevel from hrmresource where 1=1 ";
                    // Filters that mention custom fields need the join to cus_fielddata. Other
                    // filters apply to hrmresource alone.
                    if (filters.contains("field")) {
                        sql = "select a.id from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType' and " + filters;
                    } else {
                        sql += " and " + filters;
                    }
                    log.debug("getPersonnelGroupingByPerson filter sql : {}", sql);
                    List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);
                    for (Map<String, Object> dataMap : dataList) {
                        String hrmId = Util.null2String(dataMap.get("id"));
                        userIdMap.put(hrmId, date);
                    }
                }
            }
            // Removes people who are not in any visible group. The index is stepped back after a
            // removal so the element shifted into slot i is checked too.
            for (int i = 0; i < dataTable.size(); i++) {
                Map<String, Object> map = dataTable.get(i);
                String id = Util.null2String(map.get("id"));
                // Kept rows carry their "start,end" visibility window as effectTime, which later
                // decides whether each day can be edited.
                if (userIdMap.get(id) == null) {
                    dataTable.remove(i);
                    i--;
                } else {
                    map.put("effectTime", userIdMap.get(id));
                }
            }
        }
        // count is the total before paging. The window is then clamped: with 25 rows, pageSize 10
        // and pageindex 3, it becomes 20..25, and a page past the end gives an empty list.
        int total = dataTable.size();
        resultMap.put("count", total);
        if (endindex > total) {
            endindex = total;
        }
        if (startindex < 0) {
            startindex = 0;
        }
        if (startindex > endindex) {
            startindex = endindex;
        }
        dataTable = dataTable.subList(startindex, endindex);
        // Shared query parameters for GetDatatableRecurrenceCmd: the whole month, one page of 31
        // rows, which is enough for any month, and recurrence turned on. pbdx is set per person
        // inside the loop.
        Map<String, Object> param = Maps.newHashMap();
        param.put("tableName", params.get("tableName"));
        param.put("startDate", startTime);
        param.put("endDate", endTime);
        param.put("pblx", "0");
        param.put("current", "1");
        param.put("pageSize", "31");
        param.put("recurrence", "1");
        List<Map<String, Object>> datas = Lists.newArrayList();
        for (Map<String, Object> map : dataTable) {
            String id = map.get("id").toString();
            String effectTime = Util.null2String(map.get("effectTime"));
            String startEffectTime = "";
            String endEffectTime = "";
            if (!"".equals(effectTime)) {
                startEffectTime = effectTime.split(",")[0];
                endEffectTime = effectTime.split(",")[1];
            }
            Map<String, Object> data = Maps.newHashMap();
            data.put("workcode", map.get("workcode"));
            data.put("resourceId", id);
            data.put("lastname", map.get("lastname"));
            data.put("subcompanyId", map.get("subcompanyid1"));
            data.put("subcompany", subCompanyMap.get(map.get("subcompanyid1")));
            data.put("departmentId", map.get("departmentid"));
            data.put("department", departMentMap.get(map.get("departmentid")));
            // The same param map is reused, and only pbdx changes before each command run.
            param.put("pbdx", id);
            Map<String, Object> result = commandExecutor.execute(new GetDatatableRecurrenceCmd(param));
            List<Map<String, Object>> dataTableList = (List) result.get("dataTableList");
            // Utils.getSchedulingList turns the raw recurrence rows into the per-date entries read
            // below through bcrq and bcxx.
            dataTableList = Utils.getSchedulingList(dataTableList);
            log.debug("dataTableList : [{}]",dataTableList);
            for (Map<String, Object> scheduleMap : dataTableList) {
                String bcrq = Util.null2String(scheduleMap.get("bcrq"));
                String bcxx = Util.null2String(scheduleMap.get("bcxx"));
                if (!"".equals(bcxx)) {
                    // bcxx must be a key of classesInformationMap. If it is not, get returns null
                    // and split throws. Missing parts of the '&' string default to empty strings.
                    String[] strArr = classesInformationMap.get(bcxx).split("&");
                    String content = strArr.length > 1 ? strArr[1] : "";
                    String title = strArr.length > 0 ? strArr[0] : "";
                    String color = strArr.length > 2 ? strArr[2] : "";
                    //判断是否在有效日期内
                    if (!"".equals(effectTime)) {
                        // Days inside the person's effectTime window can be edited. Days outside
                        // it are still shown, but marked edit=false.
                        if (DateUtil.getTime(bcrq).compareTo(DateUtil.getTime(startEffectTime)) >= 0
                                && DateUtil.getTime(bcrq).compareTo(DateUtil.getTime(endEffectTime)) <= 0) {
                            data.put(bcrq, new HashMap<String,Object>(){{
                                put("content", content);
                                put("title", title);
                                put("id", bcxx);
                                put("edit", true);
                                put("color", color);
                            }});
                        } else {
                            data.put(bcrq, new HashMap<String,Object>(){{
                                put("content", content);
                                put("title", title);
                                put("id", bcxx);
                                put("edit", false);
                                put("color", color);
                            }});
                        }
                    } else {
                        // Rows without effectTime, as in the UID 1 case, have every scheduled day
                        // editable.
                        data.put(bcrq, new HashMap<String,Object>(){{
                            put("content", content);
                            put("title", title);
                            put("id", bcxx);
                            put("edit", true);
                            put("color", color);
                        }});
                    }
                }
            }
            datas.add(data);
        }
        resultMap.put("datas", datas);
        resultMap.put("columns", getColumns(monthDays, startTime));
        resultMap.put("pagesize", pageSize);
        resultMap.put("pageindex", pageindex);
        return resultMap;
    }

    /**
     * Builds the grid header: four fixed-left columns (number, name, subcompany, department),
     * whose width and visibility come from the jclAttendance properties, followed by one column
     * per day.
     */
    public List<Map<String, Object>> getColumns(int monthDays, String startTime) {
        BaseBean bb = new BaseBean();
        String numberWidth = bb.getPropValue("jclAttendance", "numberWidth");
        String numberDisplay = bb.getPropValue("jclAttendance", "numberDisplay");
        String nameWidth = bb.getPropValue("jclAttendance", "nameWidth");
        String nameDisplay = bb.getPropValue("jclAttendance", "nameDisplay");
        String subcompanyWidth = bb.getPropValue("jclAttendance", "subcompanyWidth");
        String subcompanyDisplay = bb.getPropValue("jclAttendance", "subcompanyDisplay");
        String departmentWidth = bb.getPropValue("jclAttendance", "departmentWidth");
        String departmentDisplay = bb.getPropValue("jclAttendance", "departmentDisplay");
        String classWidth = bb.getPropValue("jclAttendance", "classWidth");
        List<Map<String, Object>> columns = Lists.newArrayList();
        columns.add(new HashMap<String, Object>() {{
            put("title", "编号");
            put("width", numberWidth);
            put("dataIndex", "workcode");
            put("key", "workcode");
            put("fixed", "left");
            put("align", "center");
            put("display", numberDisplay);
        }});
        columns.add(new HashMap<String, Object>() {{
            put("title", "姓名");
            put("width", nameWidth);
            put("dataIndex", "lastname");
            put("key", "lastname");
            put("fixed", "left");
            put("align", "center");
            put("display", nameDisplay);
        }});
        columns.add(new HashMap<String, Object>() {{
            put("title", "分部");
            put("width", subcompanyWidth);
            put("dataIndex", "subcompany");
            put("key", "subcompany");
            put("fixed", "left");
            put("align", "center");
            put("display", subcompanyDisplay);
        }});
        columns.add(new HashMap<String, Object>() {{
            put("title", "部门");
            put("width", departmentWidth);
            put("dataIndex", "department");
            put("key", "department");
            put("fixed", "left");
            put("align", "center");
            put("display", departmentDisplay);
        }});
        // Day columns are titled 1..monthDays. Each one's dataIndex is the date startTime plus i
        // days, which matches the date keys that getDepartSchedule puts on each row.
        for (int i = 0; i < monthDays; i++) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("title", i + 1);
            map.put("dataIndex", DateUtil.AfterDay(startTime,i));
            map.put("key", i + 1);
            map.put("width", classWidth);
            map.put("isCalendar", 0);
            map.put("display", "true");
            columns.add(map);
        }
        return columns;
    }



    /**
     * 保存日历排班结果
     * @param params
     * @return
     */
    @Override
    public Map<String, Object> saveCalendarWork(Map<String, Object> params) {
        String bcxxId = Util.null2String(params.get("bcxx"));
        String resourceIds = Util.null2String(params.get("resourceIds"));
        String dateArrs = Util.null2String(params.get("date"));
        Map<String, Object> resultMap = Maps.newHashMap();
        // Both lists come from comma-separated strings. Every resource is paired with every date,
        // so 3 people and 2 dates give up to 6 records.
        List<String> resourceList = Arrays.asList(resourceIds.split(","));
        List<String> dateList = Arrays.asList(dateArrs.split(","));
        String formmodeid = Utils.getFormmodeIdMap().get("uf_pbjg");
        List<Map<String, Object>> organizationList = Lists.newArrayList();
        String sql = "select id,sfxx,bcsdxx from uf_jcl_kq_bcxx where id = ?";
        // The shift is read once by id. list.get(0) below assumes it exists, otherwise
        // IndexOutOfBoundsException is thrown.
        List<Map<String,Object>> list = DbTools.getSqlToList(sql,bcxxId);
        for (String date : dateList) {
            List<String> beContainIds = null;
            // UID 1 may schedule every resource given. Other users get only the resources they
            // manage on that date, so the filter is worked out again for each date.
            if(user.getUID() == 1){
                beContainIds = resourceList;
            }else{
                beContainIds = getHaveResourceIds(String.valueOf(user.getUID()),resourceList,date);
            }
            for (String str : beContainIds) {
                Map<String, Object> map = Maps.newHashMap();
                map.put("dx", str);
                map.put("dxlx", "0");
                // The date type is looked up per person and date through CommonUtil.getRqlx.
                map.put("rqlx", CommonUtil.getRqlx(str, date));
                map.put("pbtj", RegularScheduleTypeEnum.CALENDAR.getKey());
                map.put("bcrq", date);
                // An empty rest-day flag on the shift is stored as UNCHECKED.
                map.put("sfxx", Util.null2String(list.get(0).get("sfxx")).equals("")?CheckBoxEnum.UNCHECKED.getKey() : Util.null2String(list.get(0).get("sfxx")));
                map.put("bcsdxx", list.get(0).get("bcsdxx"));
                map.put("sfdkpp", CheckBoxEnum.UNCHECKED.getKey());
                map.put("bcxx", bcxxId);
                map.put("pbrq", DateUtil.getCurrentDate());
                // Keeps only the HH:mm part of the current timestamp. The date part is stored
                // separately in pbrq.
                map.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);
                organizationList.add(map);
            }
        }
        // All records for all dates are inserted in one call, and its return value is passed back
        // under "result".
        resultMap.put("result", PersongroupCommonUtil.insertSchedulingResults(organizationList, formmodeid));
        return resultMap;
    }

    /**
     * Returns, in input order, the resourceIds that the given user manages on the given date,
     * meaning people from group rows whose validity covers that date. The user's own id is always
     * kept when present.
     */
    public List<String> getHaveResourceIds(String userId,List<String> resourceIds,String date){
        String sql = "select a.list_type,b.mainid,b.empid,b.filters,b.bdate,b.edate from uf_ryqz a inner join uf_ryqz_dt1 b on a.id=b.mainid  where a.userfor=5 and a.fzgly=?";
        List<Map<String, Object>> personnelGrouping = DbTools.getSqlToList(sql, userId);
        personnelGrouping = personnelGrouping.stream()
                .filter(e -> DateUtil.getTime(date).compareTo(DateUtil.getTime(e.get("bdate").toString()))>=0 && (Util.null2String(e.get("edate")).equals("") || DateUtil.getTime(date).compareTo(DateUtil.getTime(e.get("edate").toString()))<=0)).collect(Collectors.toList());

        Set<String> userIds =PersongroupCommonUtil.getUserIdsByPersonnelGrouping(personnelGrouping);
        // The user is added to their own visible set, so they can schedule themselves even without
        // a group row.
        userIds.add(userId);
        List<String> beContainIds = Lists.newArrayList();
        for (String resourceId : resourceIds) {
            if(userIds.contains(resourceId)){
                beContainIds.add(resourceId);
            }
        }
        log.debug("be contain userIds : [{}]",beContainIds);
        return beContainIds;
    }

}
