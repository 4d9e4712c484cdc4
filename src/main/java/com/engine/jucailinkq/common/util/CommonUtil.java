/*
 * Static helpers for an attendance module that reach the database through DbTools, using SQL text
 * built at run time. One group builds insert and update statements from column maps, binding
 * values as ? placeholders in map iteration order. Another resolves the applicability rules stored
 * in uf_jcl_syzz: getDataIds and getAllDataIds go from an employee to the dataid values that apply
 * to them, while getEmpIds goes from a dataid back to employee ids and uses getEmpGroupUserIds to
 * expand person groups. The calendar lookups build on getDataIds and fall back to Utils defaults
 * by subcompany. The remaining methods read workflow request tables, build id-to-name maps and
 * load extension classes into ExtensionClassHolder; no state beyond the logger is shared, so calls
 * need no order.
 */
package com.engine.jucailinkq.common.util;

import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.getclockInpoint.biz.AbstractAdjustClockPointAction;
import com.engine.jucailinkq.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.jucailinkq.attendance.enums.ApplicableOrganizationEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.PersonGroupListTypeEnum;
import com.engine.jucailinkq.common.exception.AttendanceRunTimeException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;
import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.Property;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.Row;

/**
 * Holds static methods only; each call runs its own queries and keeps nothing between calls.
 */
public class CommonUtil {
    private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);

    /**
     * Builds "insert into T(c1,c2) values (?,?)" from the entries whose value is neither null nor
     * the empty string, binds the kept values in the same iteration order, and returns
     * DbTools.update's result. Example: {a=1, b="", c=null, d="x"} gives "insert into T(a,d)
     * values (?,?)" with parameters [1, "x"]. At least one entry must survive the filter, because
     * the closing steps strip the last character on the assumption that it is a trailing comma.
     */
    public static boolean makeInsertSql(String tableName, Map<String, Object> map) {
        String insertSql = "insert into " + tableName;
        String key = "(";
        String value = "(";
        List<Object> dataList = Lists.newArrayList();
        //插入的值
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // Only a String equal to "" counts as empty; numbers, including zero, and other
            // objects are always kept.
            if (e.getValue() != null && !"".equals(e.getValue())) {
                key = key + e.getKey() + ",";
                value = value + "?" + ",";
                dataList.add(e.getValue());
            }
        }
        // Removes the trailing comma left by the loop; the column list and the placeholder list
        // hold the same count because both grow in the same step.
        key = key.substring(0, key.length() - 1) + ")";
        value = value.substring(0, value.length() - 1) + ")";
        insertSql = insertSql + key + " values " + value;
        log.debug("makeInsertSql : [{}]", insertSql);
        log.debug("needInsertDate: [{}]", dataList);
        return DbTools.update(insertSql, dataList.toArray());
    }

    /**
     * 值与条件值以 ? 占位，按顺序放入 dataList，执行时作参数传入
     */
    public static String makeUpdateSql(String tableName, Map<String, Object> map, Map<String, Object> condition, List<Object> dataList) {
        // Builds the statement only; nothing is executed here. Set values are appended to the
        // caller's dataList first and condition values after them, which matches the order of the
        // ? marks, so the list should be empty on entry and passed unchanged when executing.
        // Example: map {name="a", note=""} with condition {id=5} gives "update T set name=? where
        // 1=1 and id=?" and dataList ["a", 5]. Condition values are appended even when null or
        // empty, unlike set values. At least one set value must pass the filter for the
        // trailing-comma trim to hold.
        String updateSql = "update " + tableName + " set ";
        //更新后的值
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() != null && !"".equals(e.getValue())) {
                updateSql = updateSql + e.getKey() + "=?,";
                dataList.add(e.getValue());
            }
        }
        // The fixed "where 1=1" lets each condition be added uniformly with " and "; an empty
        // condition map leaves no restriction beyond it, so the statement matches every row.
        updateSql = updateSql.substring(0, updateSql.length() - 1) + " where 1=1";
        for (Map.Entry<String, Object> e : condition.entrySet()) {
            updateSql = updateSql + " and " + e.getKey() + "=?";
            dataList.add(e.getValue());
        }
        log.debug("makeUpdateSql : [{}]", updateSql);
        return updateSql;
    }

    /**
     * Inserts each map as one row of a single batched, parameterized insert and returns
     * DbTools.updateBatch's result. Column names come from the first map only, while each row's
     * values come from its own entry order, so all maps must hold the same keys in the same
     * iteration order. dataList must not be empty, since get(0) is read first. Null and empty
     * values are kept here, unlike in makeInsertSql.
     */
    public static boolean insertBatch(List<Map<String, Object>> dataList, String tableName) {
        String sql = "insert into " + tableName;
        String key = "(";
        String value = "(";
        //参数名称
        for (Map.Entry<String, Object> data : dataList.get(0).entrySet()) {
            key = key + data.getKey() + ",";
            value = value + "?,";
        }
        key = key.substring(0, key.length() - 1) + ")";
        value = value.substring(0, value.length() - 1) + ")";
        sql = sql + key + " values " + value;
        log.debug("insertBatch sql :" + sql);
        //插入参数集合
        List<List> insertDataList = Lists.newArrayList();
        // Each inner list is one row's parameters, positioned to match the columns taken from the
        // first map.
        for (Map<String, Object> dataMap : dataList) {
            // 插入参数
            ArrayList<Object> list = new ArrayList<>();
            // 计算插入值
            for (Map.Entry<String, Object> entry : dataMap.entrySet())
                list.add(entry.getValue());
            insertDataList.add(list);
        }
        log.debug("insertBatch : [{}]", insertDataList);
        return DbTools.updateBatch(sql, insertDataList);
    }

    /**
     * Returns the dataid values of the uf_jcl_syzz rows for modeId that apply to resourceId,
     * checking rule kinds in this precedence: personnel, person group, department with its parent
     * chain, then subcompany. Each later kind is consulted only while nothing has been found, so
     * the first kind that matches decides the result; getAllDataIds collects all kinds instead.
     * startDate and endDate are used only in the person-group check. An empty set means no rule
     * applies.
     */
    public static Set<String> getDataIds(String resourceId, String modeId, String startDate, String endDate) {
        // 查询适用组织
        String sql = "select dxlx,dataid,dx from uf_jcl_syzz where modeid=?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, modeId);
        // 查询员工信息
        sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
        Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, resourceId);
        // 比对员工归属的id
        Set<String> dataIds = Sets.newHashSet();
        // 按照适用组织的类型分组
        Map<String, List<Map<String, Object>>> organizationListGroupBydxlx = organizationList.stream().collect(Collectors.groupingBy(e -> e.get("dxlx").toString()));
        // 获取分组后的集合
        List<Map<String, Object>> personOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.PERSONNEL.getKey());
        // Kinds with no rows come back null from the grouping, and the null checks below rely on
        // that; every row needs a non-null dxlx, since toString is called on it for the grouping.
        List<Map<String, Object>> personGroupOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.PERSONNEL_GROUP.getKey());
        List<Map<String, Object>> departmentOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.DEPARTMENT.getKey());
        List<Map<String, Object>> subCompanyOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.SUBCOMPANY.getKey());
        // 人员
        if (personOrganizationList != null) {
            for (Map<String, Object> personOrganization : personOrganizationList) {
                String dx = Util.null2String(personOrganization.get("dx"));
                // Only the text before the first '-' is compared, and it must equal the id
                // exactly; for example a dx of "57-abc" is matched as "57".
                String ids = dx.split("-")[0];
                if (ids.equals(resourceId)) {
                    dataIds.add(Util.null2String(personOrganization.get("dataid")));
                }
            }
        }
        // 人员组
        if (personGroupOrganizationList != null && dataIds.size() == 0) {
            // Collects the distinct group ids of all person-group rules so that their member rows
            // can be read in one query.
            Set<String> personGroupIds = personGroupOrganizationList.stream().map(e -> Util.null2String(e.get("dx")).split("-")[0]).collect(Collectors.toSet());
            // The group ids are written into the IN list as comma-separated text rather than bound
            // as parameters.
            sql = "select mainid,empid,filters,bdate,edate from uf_ryqz_dt1  where  mainid in (" + String.join(",", personGroupIds) + ")";
            log.debug("query personGroupData : {}", sql);
            List<Map<String, Object>> personGroupData = DbTools.getSqlToList(sql);
            // The member rows, the employee and the date range are handed to
            // PersongroupCommonUtil, and a group rule applies when its id is in the returned set.
            Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData, resourceId, startDate, endDate);
            log.debug("personnelGroupIds : {}", personnelGroupIds);

            for (Map<String, Object> personGroupOrganization : personGroupOrganizationList) {
                String personnelGroupId = Util.null2String(personGroupOrganization.get("dx")).split("-")[0];
                if (personnelGroupIds.contains(personnelGroupId)) {
                    dataIds.add(Util.null2String(personGroupOrganization.get("dataid")));
                }
            }
        }


        // 部门
        try {
            // A failure anywhere in the department lookup is logged and swallowed by the
            // surrounding catch, so the subcompany check still runs.
            if (departmentOrganizationList != null && dataIds.size() == 0) {
                String deptid = Util.null2String(departMentMap.get("departmentid"));
                String pdeptids = "";
                DepartmentComInfo depc = new DepartmentComInfo();
                // The employee's own department id is prepended to the string returned by
                // getAllParentDepartId, and each comma-separated piece is then compared with the
                // rule id, so a rule set on the own department or on any piece of that chain
                // applies.
                pdeptids = depc.getAllParentDepartId(Util.null2String(departMentMap.get("departmentid")), pdeptids);
                pdeptids = deptid + pdeptids;
                log.debug("pdeptids : [{}]", pdeptids);
                for (Map<String, Object> departmentOrganization : departmentOrganizationList) {
                    String dx = Util.null2String(departmentOrganization.get("dx"));
                    String ids = dx.split("-")[0];
                    for (String pdeptid : pdeptids.split(",")) {
                        if (pdeptid.equals(ids)) {
                            dataIds.add(Util.null2String(departmentOrganization.get("dataid")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("catch error :{}", e);
        }

        // 分部
        if (subCompanyOrganizationList != null && dataIds.size() == 0) {
            // Matches the employee's subcompanyid1 exactly against each subcompany rule id.
            String subCompanyId = Util.null2String(departMentMap.get("subcompanyid1"));
            for (Map<String, Object> subCompanyOrganization : subCompanyOrganizationList) {
                String dx = Util.null2String(subCompanyOrganization.get("dx"));
                String ids = dx.split("-")[0];
                if (ids.equals(subCompanyId)) {
                    dataIds.add(Util.null2String(subCompanyOrganization.get("dataid")));
                }
            }
        }
        log.debug("dataIds : {}", dataIds);

        return dataIds;
    }

    /**
     * Performs the same lookups as getDataIds, but checks every rule kind regardless of earlier
     * matches. The result is therefore the union of all dataid values whose personnel,
     * person-group, department-chain or subcompany rule covers resourceId. Use it when every
     * applicable record is needed rather than only the first kind that matches.
     */
    public static Set<String> getAllDataIds(String resourceId, String modeId, String startDate, String endDate) {
        // 查询适用组织
        String sql = "select dxlx,dataid,dx from uf_jcl_syzz where modeid=?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, modeId);
        // 查询员工信息
        sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
        Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, resourceId);
        // 比对员工归属的id
        Set<String> dataIds = Sets.newHashSet();
        // 按照适用组织的类型分组
        Map<String, List<Map<String, Object>>> organizationListGroupBydxlx = organizationList.stream().collect(Collectors.groupingBy(e -> e.get("dxlx").toString()));
        // 获取分组后的集合
        List<Map<String, Object>> personOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.PERSONNEL.getKey());
        List<Map<String, Object>> personGroupOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.PERSONNEL_GROUP.getKey());
        List<Map<String, Object>> departmentOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.DEPARTMENT.getKey());
        List<Map<String, Object>> subCompanyOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.SUBCOMPANY.getKey());
        // 人员
        if (personOrganizationList != null) {
            for (Map<String, Object> personOrganization : personOrganizationList) {
                String dx = Util.null2String(personOrganization.get("dx"));
                String ids = dx.split("-")[0];
                if (ids.equals(resourceId)) {
                    dataIds.add(Util.null2String(personOrganization.get("dataid")));
                }
            }
        }
        // 人员组
        if (personGroupOrganizationList != null) {
            // Runs even when a personnel rule already matched, unlike the same step in getDataIds.
            Set<String> personGroupIds = personGroupOrganizationList.stream().map(e -> Util.null2String(e.get("dx")).split("-")[0]).collect(Collectors.toSet());
            sql = "select mainid,empid,filters,bdate,edate from uf_ryqz_dt1  where  mainid in (" + String.join(",", personGroupIds) + ")";
            log.debug("query personGroupData : {}", sql);
            List<Map<String, Object>> personGroupData = DbTools.getSqlToList(sql);
            Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData, resourceId, startDate, endDate);
            log.debug("personnelGroupIds : {}", personnelGroupIds);

            for (Map<String, Object> personGroupOrganization : personGroupOrganizationList) {
                String personnelGroupId = Util.null2String(personGroupOrganization.get("dx")).split("-")[0];
                if (personnelGroupIds.contains(personnelGroupId)) {
                    dataIds.add(Util.null2String(personGroupOrganization.get("dataid")));
                }
            }
        }
        // 部门
        try {
            // The department chain is checked even after earlier matches; a failure here is logged
            // and the subcompany rules are still added.
            if (departmentOrganizationList != null) {
                String deptid = Util.null2String(departMentMap.get("departmentid"));
                String pdeptids = "";
                DepartmentComInfo depc = new DepartmentComInfo();
                pdeptids = depc.getAllParentDepartId(Util.null2String(departMentMap.get("departmentid")), pdeptids);
                pdeptids = deptid + pdeptids;
                log.debug("pdeptids : [{}]", pdeptids);
                for (Map<String, Object> departmentOrganization : departmentOrganizationList) {
                    String dx = Util.null2String(departmentOrganization.get("dx"));
                    String ids = dx.split("-")[0];
                    for (String pdeptid : pdeptids.split(",")) {
                        if (pdeptid.equals(ids)) {
                            dataIds.add(Util.null2String(departmentOrganization.get("dataid")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("catch error :{}", e);
        }

        // 分部
        if (subCompanyOrganizationList != null) {
            String subCompanyId = Util.null2String(departMentMap.get("subcompanyid1"));
            for (Map<String, Object> subCompanyOrganization : subCompanyOrganizationList) {
                String dx = Util.null2String(subCompanyOrganization.get("dx"));
                String ids = dx.split("-")[0];
                if (ids.equals(subCompanyId)) {
                    dataIds.add(Util.null2String(subCompanyOrganization.get("dataid")));
                }
            }
        }
        log.debug("dataIds : {}", dataIds);
        return dataIds;
    }

    /**
     * Splits fatherStr on mark and reports whether any piece equals sonStr exactly. Example:
     * ("1,2,3", "2", ",") gives true, while ("12,3", "1", ",") gives false, because pieces are
     * compared whole. mark is used as a regular expression by String.split, so characters such as
     * "|" or "." must be escaped.
     */
    public static boolean ifContainStr(String fatherStr, String sonStr, String mark) {
        for (String pdeptid : fatherStr.split(mark)) {
            if (pdeptid.equals(sonStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each main-table field name of the workflow request to its value as text, then adds "id"
     * set to the request's bill id; that put comes last, so it replaces any field that is itself
     * named "id".
     */
    public static HashMap<String, String> getMainTableInfo(RequestInfo requestInfo) {
        HashMap<String, String> mainMap = new HashMap<>();
        Property[] properties = requestInfo.getMainTableInfo().getProperty();
        for (int i = 0; i < properties.length; i++) {
            String name = properties[i].getName();
            String value = Util.null2String(properties[i].getValue());
            mainMap.put(name, value);
        }
        mainMap.put("id", String.valueOf(requestInfo.getRequestManager().getBillid()));
        return mainMap;
    }

    /**
     * Reads the detail table at a zero-based index into one map per row, keyed by the lower-cased
     * cell name, plus "id" taken from the row id. An index past the last table gives an empty list
     * rather than an error. Unlike getMainTableInfo, names are lower-cased and values are kept as
     * the cell returns them.
     */
    public static List<Map<String, String>> getDetailTableInfo(RequestInfo request, int index) {
        List<Map<String, String>> list = new ArrayList<>();
        DetailTable[] detailtables = request.getDetailTableInfo().getDetailTable();
        if (detailtables.length > index) {
            DetailTable dt = detailtables[index];
            log.debug("getDetailTableInfo :[{}]", dt.getTableDBName());
            Row[] rows = dt.getRow();
            for (int i = 0; i < rows.length; i++) {
                Row row = rows[i];
                Cell[] cells = row.getCell();
                Map<String, String> map = new HashMap<>();
                for (int j = 0; j < cells.length; j++) {
                    Cell cell = cells[j];
                    String name = cell.getName().toLowerCase();
                    String value = cell.getValue();
                    map.put(name, value);
                }
                // Written after the cells, so the row id wins over any cell whose lower-cased name
                // is "id".
                map.put("id", row.getId());
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 获取适用组织人id
     * @param dataId
     * @param modeId
     * @return
     */
    public static List<String> getEmpIds(String dataId, String modeId) {
        // Expands every uf_jcl_syzz rule of one record (modeId plus dataId) into employee ids,
        // filtering each rule by its own seclevel bounds. Rules are first sorted into four lists
        // by dxlx; each list is then resolved with hrmresource queries: person rules by id, group
        // rules through getEmpGroupUserIds, department rules by departmentid and subcompany rules
        // by subcompanyid1. The result is a List, so an employee covered by several rules appears
        // once per rule. Rows with any other dxlx are ignored.
        List<String> empIdList = new ArrayList<>();
        // 查询适用组织
        String sql = "select dxlx,aqjb,dx from uf_jcl_syzz where modeid=? and dataid = ?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToListKeySmallLetter(sql, modeId, dataId);

        List<Map<String, String>> empIdInfos = new ArrayList<>();
        List<Map<String, String>> empGroupIdInfos = new ArrayList<>();
        List<Map<String, String>> depIdInfos = new ArrayList<>();
        List<Map<String, String>> subCompanyIdInfos = new ArrayList<>();

        for (Map<String, Object> organization : organizationList) {
            String id = Util.null2String(organization.get("dx")).split("-")[0];
            String securityLevel = Util.null2String(organization.get("aqjb"));
            // Parses aqjb into inclusive bounds, where an empty string means no bound. Examples:
            // "10-50" gives min 10 and max 50; "10" and "10-" give min 10 and no max, because
            // split drops trailing empty pieces; "-50" gives no min and max 50, since the leading
            // '-' yields ["", "50"]; an empty aqjb gives no bounds.
            String[] securityLevelArr = securityLevel.split("-");
            String minSecurityLevel = securityLevel.startsWith("-") ? "" : securityLevelArr[0];
            String maxSecurityLevel = "";
            if (securityLevelArr.length == 1 && !securityLevelArr[0].equals(minSecurityLevel)) {
                maxSecurityLevel = securityLevelArr[0];
            } else if (securityLevelArr.length == 2) {
                maxSecurityLevel = securityLevelArr[1];
            }

            // 按照人员类型进行分类
            // 人
            if (ApplicableOrganizationEnum.PERSONNEL.getKey().equals(organization.get("dxlx"))) {
                Map<String, String> infoItem = new HashMap<>();
                infoItem.put("id", id);
                infoItem.put("minSecurityLevel", minSecurityLevel);
                infoItem.put("maxSecurityLevel", maxSecurityLevel);
                empIdInfos.add(infoItem);
                continue;
            }
            // 人员组
            if (ApplicableOrganizationEnum.PERSONNEL_GROUP.getKey().equals(organization.get("dxlx"))) {
                Map<String, String> infoItem = new HashMap<>();
                infoItem.put("id", id);
                infoItem.put("minSecurityLevel", minSecurityLevel);
                infoItem.put("maxSecurityLevel", maxSecurityLevel);
                empGroupIdInfos.add(infoItem);
                continue;
            }
            // 部门
            if (ApplicableOrganizationEnum.DEPARTMENT.getKey().equals(organization.get("dxlx"))) {
                Map<String, String> infoItem = new HashMap<>();
                infoItem.put("id", id);
                infoItem.put("minSecurityLevel", minSecurityLevel);
                infoItem.put("maxSecurityLevel", maxSecurityLevel);
                depIdInfos.add(infoItem);
                continue;
            }
            // 分部
            if (ApplicableOrganizationEnum.SUBCOMPANY.getKey().equals(organization.get("dxlx"))) {
                Map<String, String> infoItem = new HashMap<>();
                infoItem.put("id", id);
                infoItem.put("minSecurityLevel", minSecurityLevel);
                infoItem.put("maxSecurityLevel", maxSecurityLevel);
                subCompanyIdInfos.add(infoItem);
            }
        }

        // 处理人：判断安全级别
        log.debug("empIdInfos : " + empIdInfos);
        // Runs one query per person rule, and the id is added when hrmresource has a row with that
        // id inside the bounds.
        for (Map<String, String> map : empIdInfos) {
            String id = map.get("id");
            String minSecurityLevel = map.get("minSecurityLevel");
            String maxSecurityLevel = map.get("maxSecurityLevel");

            String querySql = "select * from hrmresource where id = " + id;
            if (!minSecurityLevel.equals("")) {
                querySql = querySql + " and seclevel >= " + minSecurityLevel;
            }
            if (!maxSecurityLevel.equals("")) {
                querySql = querySql + " and seclevel <= " + maxSecurityLevel;
            }
            Map<String, Object> data = DbTools.getSqlToMap(querySql);
            log.debug("querySql : " + querySql);
            if (data.size() > 0) {
                empIdList.add(id);
            }
        }

        // 查询出来人员组对应的人员id
        log.debug("empGroupIdInfos : " + empGroupIdInfos);
        for (Map<String, String> map : empGroupIdInfos) {
            String id = map.get("id");
            String minSecurityLevel = map.get("minSecurityLevel");
            String maxSecurityLevel = map.get("maxSecurityLevel");
            // Member ids come from getEmpGroupUserIds, which reads the group's detail rows without
            // applying their bdate or edate, so membership dates play no part here.
            Set<String> empIdsByGroup = getEmpGroupUserIds(id);
            log.debug("empGroupId : " + id + ", empIdsByGroup : " + empIdsByGroup);
            // A group with no members is skipped, so no query is run with an empty IN list.
            if (empIdsByGroup.size() > 0) {
                String querySql = "select * from hrmresource where id in (" +
                        String.join(",", empIdsByGroup) + ")";
                if (!minSecurityLevel.equals("")) {
                    querySql = querySql + " and seclevel >= " + minSecurityLevel;
                }
                if (!maxSecurityLevel.equals("")) {
                    querySql = querySql + " and seclevel <= " + maxSecurityLevel;
                }
                List<Map<String, Object>> datas = DbTools.getSqlToListKeySmallLetter(querySql);
                log.debug("querySql : " + querySql);
                if (datas.size() > 0) {
                    log.debug("datas.size : " + datas.size());
                    // Every returned id is appended, even one already added by another rule.
                    datas.forEach(f -> empIdList.add(f.get("id").toString()));
                }
            }
        }

        // 查询部门内符合安全级别的人员
        log.debug("depIdInfos : " + depIdInfos);
        // Takes only employees whose departmentid equals the rule id; sub-departments are not
        // included, in contrast with the parent-chain walk in getDataIds.
        for (Map<String, String> map : depIdInfos) {
            String id = map.get("id");
            String minSecurityLevel = map.get("minSecurityLevel");
            String maxSecurityLevel = map.get("maxSecurityLevel");
            String querySql = "select * from hrmresource where departmentid = " + id;
            if (!minSecurityLevel.equals("")) {
                querySql = querySql + " and seclevel >= " + minSecurityLevel;
            }
            if (!maxSecurityLevel.equals("")) {
                querySql = querySql + " and seclevel <= " + maxSecurityLevel;
            }

            List<Map<String, Object>> datas = DbTools.getSqlToListKeySmallLetter(querySql);
            log.debug("querySql : " + querySql);
            if (datas.size() > 0) {
                log.debug("datas.size : " + datas.size());
                datas.forEach(f -> empIdList.add(f.get("id").toString()));
            }
        }

        // 查询分部内符合安全级别的人员
        log.debug("subCompanyIdInfos : " + subCompanyIdInfos);
        // Matches employees on subcompanyid1, using the same inclusive seclevel bounds.
        for (Map<String, String> map : subCompanyIdInfos) {
            String id = map.get("id");
            String minSecurityLevel = map.get("minSecurityLevel");
            String maxSecurityLevel = map.get("maxSecurityLevel");
            String querySql = "select * from hrmresource where subcompanyid1 = " + id;
            if (!minSecurityLevel.equals("")) {
                querySql = querySql + " and seclevel >= " + minSecurityLevel;
            }
            if (!maxSecurityLevel.equals("")) {
                querySql = querySql + " and seclevel <= " + maxSecurityLevel;
            }

            List<Map<String, Object>> datas = DbTools.getSqlToListKeySmallLetter(querySql);
            log.debug("querySql : " + querySql);
            if (datas.size() > 0) {
                log.debug("datas.size : " + datas.size());
                datas.forEach(f -> empIdList.add(f.get("id").toString()));
            }
        }

        return empIdList;
    }


    /**
     * Returns the distinct employee ids of one person group. The group's list_type from uf_ryqz
     * decides how each uf_ryqz_dt1 detail row is read: a person row contributes its empid, and a
     * condition row contributes every hrmresource id matched by its filters text, which runs as a
     * query. Rows with an empty empid or filters, or with another list_type, add nothing. bdate
     * and edate are selected but not used here.
     */
    public static Set<String> getEmpGroupUserIds(String empGroupId) {
        String sql = "select b.mainid,b.empid,b.filters,b.bdate,b.edate,a.list_type from uf_ryqz a " +
                "left join uf_ryqz_dt1 b on a.id=b.mainid where  mainid = ?";
        List<Map<String, Object>> personGroupDataList = DbTools.getSqlToListKeySmallLetter(sql, empGroupId);
        Set<String> empIdList = Sets.newHashSet();
        for (Map<String, Object> personGroupData : personGroupDataList) {
            //人员
            String empid = Util.null2String(personGroupData.get("empid"));
            //过滤条件
            String filters = Util.null2String(personGroupData.get("filters"));
            //类型(0:人员,1:过滤条件)
            String list_type = Util.null2String(personGroupData.get("list_type"));
            //人员
            if (PersonGroupListTypeEnum.PERSON.getKey().equals(list_type) && !"".equals(empid)) {
                empIdList.add(empid);
                continue;
            }
            //过滤条件
            if (PersonGroupListTypeEnum.CONDITION.getKey().equals(list_type) && !"".equals(filters)) {
                //人员信息sql
                sql = "select id,seclevel from hrmresource where 1=1 ";
                //把全角的and替换为半角
                filters = filters.replace("ａｎｄ", "and");
                //把全角的or替换为半角
                filters = filters.replace("ｏｒ", "or");
                // 判断过滤条件中是否包含自定义字段
                if (filters.contains("field")) {
                    // When the filter text contains "field", it runs against hrmresource joined
                    // with cus_fielddata under the scope 'HrmCustomFieldByInfoType', so it can use
                    // columns of both tables; any other filter is appended to the plain
                    // hrmresource query after "where 1=1".
                    sql = "select a.id,a.seclevel from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType' and " + filters;
                } else {
                    sql = sql + " and " + filters;
                }
                log.debug("getPersonnelGroupingByPerson filter sql : {}", sql);
                List<Map<String, Object>> dataList = DbTools.getSqlToListKeySmallLetter(sql);
                for (Map<String, Object> dataMap:dataList){
                    String hrmId = Util.null2String(dataMap.get("id"));
                    empIdList.add(hrmId);
                }
            }
        }
        return empIdList;
    }

    /**
     * @description 人员组对应人员，人员组列表或字段条件
     * @param empGroupId
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    public static Map<String,Object> getEmpGroupUserInfo(String empGroupId) {
        //查询人员组下面的人员
        String sql = "select b.mainid,b.empid,b.filters,b.bdate,b.edate,a.list_type from uf_ryqz a " +
                "left join uf_ryqz_dt1 b on a.id=b.mainid where  mainid = ?";
        // Reads members like getEmpGroupUserIds but keeps each member's date range. The result
        // mixes one "listType" entry with one entry per employee id. For person rows the value is
        // a single map {startDate, endDate}; for condition rows it is a list of such maps, one for
        // each condition row that matched the employee. All rows carry the group's list_type
        // through the join on a.id, so callers can cast the values according to listType.
        List<Map<String, Object>> personGroupDataList = DbTools.getSqlToListKeySmallLetter(sql, empGroupId);
        Map<String,Object> empGroupUserInfo = new HashMap<>();
        Map<String,Object> forceTimeItem = null;
        List<Map<String,Object>> forceTimeItemList = null;
        for (Map<String, Object> personGroupData : personGroupDataList) {
            //人员
            String empid = Util.null2String(personGroupData.get("empid"));
            String bdate = Util.null2String(personGroupData.get("bdate"));
            String edate = Util.null2String(personGroupData.get("edate"));
            //过滤条件
            String filters = Util.null2String(personGroupData.get("filters"));
            //类型(0:人员,1:过滤条件)
            String list_type = Util.null2String(personGroupData.get("list_type"));
            //人员
            if (PersonGroupListTypeEnum.PERSON.getKey().equals(list_type) && !"".equals(empid)) {
                // listType is rewritten for each accepted row, so it holds the type of the last
                // one.
                empGroupUserInfo.put("listType", PersonGroupListTypeEnum.PERSON.getKey());
                forceTimeItem= new HashMap<>();
                forceTimeItem.put("startDate",bdate);
                forceTimeItem.put("endDate",edate);
                // A later person row for the same empid replaces the earlier range.
                empGroupUserInfo.put(empid,forceTimeItem);
                continue;
            }
            //过滤条件
            if (PersonGroupListTypeEnum.CONDITION.getKey().equals(list_type) && !"".equals(filters)) {
                empGroupUserInfo.put("listType", PersonGroupListTypeEnum.CONDITION.getKey());
                //人员信息sql
                sql = "select id,seclevel from hrmresource where 1=1 ";
                //把全角的and替换为半角
                filters = filters.replace("ａｎｄ", "and");
                //把全角的or替换为半角
                filters = filters.replace("ｏｒ", "or");
                // 判断过滤条件中是否包含自定义字段
                if (filters.contains("field")) {
                    sql = "select a.id,a.seclevel from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType'  and " + filters;
                } else {
                    sql = sql + " and " + filters;
                }
                log.debug("getPersonnelGroupingByPerson filter sql : {}", sql);
                List<Map<String, Object>> dataList = DbTools.getSqlToListKeySmallLetter(sql);
                for (Map<String, Object> dataMap:dataList){
                    // The first match for an employee starts a new list, and later condition rows
                    // append to it; the cast below holds because condition rows only ever store
                    // lists. Example: two condition rows with ranges A and B that both match
                    // employee 7 leave "7" mapped to [A, B], in row order.
                    String hrmId = Util.null2String(dataMap.get("id"));
                    //该人员还没有时间段
                    if(empGroupUserInfo.get(hrmId) == null ){
                        // 新建起止日期集合
                        forceTimeItemList = new ArrayList<>();
                        forceTimeItem = new HashMap<>();
                        forceTimeItem.put("startDate",bdate);
                        forceTimeItem.put("endDate",edate);
                        forceTimeItemList.add(forceTimeItem);
                        empGroupUserInfo.put(hrmId,forceTimeItemList);
                        continue;
                    }
                    // 追加到已有的起止日期集合
                    List<Map<String,Object>> existForceTimeItemList =(List<Map<String,Object>>)empGroupUserInfo.get(hrmId);
                    forceTimeItem = new HashMap<>();
                    forceTimeItem.put("startDate",bdate);
                    forceTimeItem.put("endDate",edate);
                    existForceTimeItemList.add(forceTimeItem);
                    empGroupUserInfo.put(hrmId,existForceTimeItemList);
                }
            }
        }
        return empGroupUserInfo;
    }

    /**
     * Collects the jb value of every uf_jcl_kq_jqed row, then the non-empty zrdjb of each
     * uf_jcl_kq_kqxm row with xmlx = 4 and jbzdzjqye = 1, and finally removes duplicates. jb
     * values are added even when empty, unlike zrdjb.
     */
    public static List<String> getJqInfoWithAmount() {
        List<String> jqIdList = new ArrayList<>();
        // 假期额度中的假别
        String sql1 = "select * from uf_jcl_kq_jqed";
        List<Map<String, Object>> data1 = DbTools.getSqlToList(sql1);
        for (Map<String, Object> map : data1) {
            jqIdList.add(Util.null2String(map.get("jb")));
        }

        // 考勤项目中转入的假别
        String sql2 = "select * from uf_jcl_kq_kqxm where xmlx = 4 and jbzdzjqye = 1";
        List<Map<String, Object>> data2 = DbTools.getSqlToList(sql2);
        for (Map<String, Object> map : data2) {
            String jqId = Util.null2String(map.get("zrdjb"));
            if (!"".equals(jqId)) {
                jqIdList.add(jqId);
            }
        }
        // distinct keeps the first occurrence of each id, so ids from the first query stay ahead
        // of any new ones from the second.
        jqIdList = jqIdList.stream().distinct().collect(Collectors.toList());

        return jqIdList;
    }

    /**
     * @description 获取日期类型
     * @param userId
     * @param date
     * @return java.lang.String
     */
    public static String getRqlx(String userId, String date) {
        // Finds the calendar rules for userId through getDataIds, evaluated for the current date
        // rather than for date, then reads the rqlx stored for date in uf_jcl_kq_rlxx. If no
        // calendar applies, or the calendar has no entry for date, the value comes from
        // Utils.getDefaultDateType for the employee's subcompanyid1.
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_rlmc");
        Set<String> calendarSetIdsSets = getDataIds(userId, modeId, DateUtil.getCurrentDate(), DateUtil.getCurrentDate());
        log.debug("getRqlx calendarSetIdsSets : [{}]", calendarSetIdsSets);
        // 获取日期类型
        String rqlx = "";
        if (calendarSetIdsSets.size() > 0) {
            String sql = "select rqlx from uf_jcl_kq_rlxx where rlmc=? and rq=?";
            // toArray()[0] is reached only after the size check; when several calendars apply, the
            // one used is whichever comes first in the set's iteration order.
            List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, calendarSetIdsSets.toArray()[0], date);
            //如果在设置中找不到这个日期，就按照人员的分部取默认日期类型
            if (dataList.size() > 0) {
                rqlx = dataList.get(0).get("rqlx").toString();
            } else {
                String sql1 = "select subcompanyid1 from hrmresource where id =?";
                Map<String, Object> departMentMap = DbTools.getSqlToMap(sql1, userId);
                String subcompanyid1 = departMentMap.get("subcompanyid1").toString();
                rqlx = Utils.getDefaultDateType(subcompanyid1, date);
            }
        } else {
            String sql = "select subcompanyid1 from hrmresource where id =?";
            Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, userId);
            String subcompanyid1 = departMentMap.get("subcompanyid1").toString();
            rqlx = Utils.getDefaultDateType(subcompanyid1, date);
        }

        return rqlx;
    }

    /**
     * Resolves the calendar the same way as getRqlx, but returns every rq and rqlx row of that
     * calendar for year, matched on nd. When no calendar applies, or it has no rows for that year,
     * the list comes from Utils.getDefaultDateList for the employee's subcompanyid1.
     */
    public static List<Map<String, Object>> getYearCalendarList(String userId, String year) {
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_rlmc");
        Set<String> calendarSetIdsSets = getDataIds(userId, modeId, DateUtil.getCurrentDate(), DateUtil.getCurrentDate());
        log.debug("getRqlx calendarSetIdsSets : [{}]", calendarSetIdsSets);
        // 获取日期类型
        List<Map<String, Object>> resultList = Lists.newArrayList();
        if (calendarSetIdsSets.size() > 0) {
            String sql = "select rqlx,rq from uf_jcl_kq_rlxx where rlmc=? and nd=?";
            resultList = DbTools.getSqlToList(sql, calendarSetIdsSets.toArray()[0], year);
            //如果在设置中找不到该年份的日期，就按照人员的分部取默认日期列表
            if (resultList.size() == 0) {
                String sql1 = "select subcompanyid1 from hrmresource where id =?";
                Map<String, Object> departMentMap = DbTools.getSqlToMap(sql1, userId);
                String subcompanyid1 = departMentMap.get("subcompanyid1").toString();
                resultList = Utils.getDefaultDateList(subcompanyid1, year);
            }
        } else {
            String sql = "select subcompanyid1 from hrmresource where id =?";
            Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, userId);
            String subcompanyid1 = departMentMap.get("subcompanyid1").toString();
            resultList = Utils.getDefaultDateList(subcompanyid1, year);
        }
        return resultList;
    }

    /**
     * Returns the sfxx value of the uf_jcl_kq_bcxx row whose id is classId. It falls back to the
     * CheckBoxEnum UNCHECKED key when the row is missing or sfxx is empty.
     */
    public static String ifrestByClass(String classId) {
        String sql = "select id,sfxx from uf_jcl_kq_bcxx where id = ?";
        List<Map<String, Object>> list = DbTools.getSqlToList(sql, classId);
        if (list.size() > 0) {
            return Util.null2String(list.get(0).get("sfxx")).equals("") ? CheckBoxEnum.UNCHECKED.getKey() : Util.null2String(list.get(0).get("sfxx"));
        }
        return CheckBoxEnum.UNCHECKED.getKey();
    }

    /**
     * Reads every hrmresource row into a map from id to lastname; each id must be non-null, since
     * toString is called on it. The next three methods follow the same pattern for subcompanies,
     * departments and uf_jcl_kq_kqxm.
     */
    public static Map<String, String> empIdToNameInfo() {
        Map<String, String> resultMap = new HashMap<>();
        String sql = "select id,lastname from hrmresource";
        List<Map<String, Object>> list = DbTools.getSqlToList(sql);
        for (Map<String, Object> map : list) {
            resultMap.put(map.get("id").toString(), Util.null2String(map.get("lastname")));
        }
        return resultMap;
    }

    public static Map<String, String> subCompanyIdToNameInfo() {
        Map<String, String> resultMap = new HashMap<>();
        String sql = "select id,subcompanyname from hrmsubcompany";
        List<Map<String, Object>> list = DbTools.getSqlToList(sql);
        for (Map<String, Object> map : list) {
            resultMap.put(map.get("id").toString(), Util.null2String(map.get("subcompanyname")));
        }
        return resultMap;
    }

    public static Map<String, String> depIdToNameInfo() {
        Map<String, String> resultMap = new HashMap<>();
        String sql = "select id,departmentname from hrmdepartment";
        List<Map<String, Object>> list = DbTools.getSqlToList(sql);
        for (Map<String, Object> map : list) {
            resultMap.put(map.get("id").toString(), Util.null2String(map.get("departmentname")));
        }
        return resultMap;
    }

    /**
     * Maps each uf_jcl_kq_kqxm id to its mc value; if an id repeats, the last row read wins.
     */
    public static Map<String, String> kqxmIdToNameInfo() {
        Map<String, String> resultMap = new HashMap<>();
        String sql = "select id,mc from uf_jcl_kq_kqxm";
        List<Map<String, Object>> list = DbTools.getSqlToList(sql);
        for (Map<String, Object> map : list) {
            resultMap.put(map.get("id").toString(), Util.null2String(map.get("mc")));
        }
        return resultMap;
    }

    /**
     * @description 初始化扩展类
     * @return void
     */
    public static void initExtensionClassHolder() {
        //查找扩展接口配置信息
        String sql = "select id,jkdzlwj,jkdzsxlx,zt,zhsx,jkdzdybc from uf_jcl_kq_ywdmjc where zt=0";
        // Builds the ordered list of clock-point adjustment actions from the configuration rows
        // with zt=0 and installs it in ExtensionClassHolder. Rows whose jkdzsxlx is "0" are sorted
        // by numeric zhsx, and each class named in jkdzlwj is instantiated by reflection. Each
        // instance is given its jkdzdybc value as applicable classes and its parameter rows as a
        // name-to-value map. The holder is set only after every class has loaded, so any failure
        // leaves it unchanged.
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);
        //查找扩展接口自定义类参数配置信息
        sql = "select a.id,b.csmc,b.csz from uf_jcl_kq_ywdmjc a left join uf_jcl_kq_ywdmjc_dt1 b on a.id=b.mainid where  a.zt=0";
        // Parameter rows are grouped by the parent row id as text. This query and the one above
        // run outside the try, so their errors are not wrapped.
        Map<String, List<Map<String, Object>>> detailDataGroupMap = DbTools.getSqlToList(sql).stream().collect(Collectors.groupingBy(e -> e.get("id").toString()));
        // Any failure from here on is logged and rethrown as AttendanceRunTimeException. That
        // includes a missing or non-numeric zhsx in the sort, which orders ascending by number:
        // zhsx 2, 10, 1 runs as 1, 2, 10.
        try {
            // 可调整打卡点的扩展类
            List<AbstractAdjustClockPointAction> adjustClockPointAction = Lists.newArrayList();
            //获取配置表筛选出可调整打卡点所有扩展类
            List<Map<String, Object>> adjustClockPointActionResultList = dataList.stream().filter(e -> "0".equals(e.get("jkdzsxlx"))).sorted(Comparator.comparing(e -> Integer.valueOf(e.get("zhsx").toString()))).collect(Collectors.toList());
            // Each class must be on the classpath, have an accessible no-argument constructor and
            // extend AbstractAdjustClockPointAction, or creation or the cast fails.
            for (Map<String, Object> adjustClockPointActionMap : adjustClockPointActionResultList) {
                //获取扩展类文件路径
                String classPath = adjustClockPointActionMap.get("jkdzlwj").toString();
                //实例化对象
                AbstractAdjustClockPointAction action = (AbstractAdjustClockPointAction) Class.forName(classPath).newInstance();
                //设置适用班次
                action.setApplyClasses(Util.null2String(adjustClockPointActionMap.get("jkdzdybc")));
                //获取扩展类对于的参数集合
                List<Map<String, Object>> detailDataList = detailDataGroupMap.get(adjustClockPointActionMap.get("id"));
                // 如果参数不为0
                if (detailDataList != null && detailDataList.size() > 0) {
                    // setParams is called only for actions that have parameter rows; each csmc
                    // becomes a key, and a repeated csmc keeps its last csz.
                    Map<String, String> paramMap = Maps.newHashMap();
                    //构建参数集合
                    for (Map<String, Object> detailData : detailDataList) {
                        paramMap.put(Util.null2String(detailData.get("csmc")), Util.null2String(detailData.get("csz")));
                    }
                    action.setParams(paramMap);
                }
                adjustClockPointAction.add(action);
            }

            ExtensionClassHolder.setAdjustClockPointAction(adjustClockPointAction);
        } catch (Exception e) {
            log.error("initExtensionClassHolder fail");
            throw new AttendanceRunTimeException("初始化扩展类失败");
        }
    }

    /**
     * @description 提取对应的工作日期的外勤/出差数据
     * @param itemMap
     * @param bdlx
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    public static Map<String,Object> assembleAskForOrEvectionItem(Map<String,Object> itemMap,String bdlx){
        // Returns the first entry of itemMap's sonItems whose zysd equals Utils.getWorkFor(bdlx).
        // It returns null when sonItems is missing, empty or has no match, so callers must handle
        // null. Example: with sonItems whose zysd values are Y, X, X and getWorkFor returning X,
        // the second entry is returned. sonItems must be a list of maps for the cast to hold.
        List<Map<String,Object>> sonItems = (List<Map<String, Object>>) itemMap.get("sonItems");
        // 作用时段
        String workfor = Utils.getWorkFor(bdlx);
        if (sonItems != null && sonItems.size() > 0) {
            for(Map<String, Object> sonItem:sonItems){
                String zysd = Util.null2String(sonItem.get("zysd"));
                //返回第一个作用时段匹配的子项
                if(zysd.equals(workfor)){
                    return sonItem;
                }
            }
        }
        return null;
    }
}
