/*
 * Builds the scheduling-result rows for one scheduling target, reading a caller-named table
 * filtered by an optional bcrq date range. The target type pblx picks the path. A person (0) or
 * department (2) is looked up at its own level and at each broader level it belongs to, while a
 * person group (1) or subcompany (3) is read at its own level only. On the layered paths, showAll
 * either returns every level's rows or, for each scheduling approach, keeps only the most specific
 * level that has rows with that pbtj value. All SQL runs through DbTools, and the rows come back
 * in a map under dataTableList.
 */
package com.engine.jucailinkq.attendance.component.persongroup.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.SchedulingApproachEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

public class GetDatatableRecurrenceCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetDatatableRecurrenceCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public GetDatatableRecurrenceCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        // tableName is joined into the SQL text rather than bound, so the query block below runs
        // only when it matches \w+ (letters, digits and underscores).
        String tableName = Util.null2String(params.get("tableName"));
        //开始时间
        String startDate = Util.null2String(params.get("startDate"));
        //结束时间
        String endDate = Util.null2String(params.get("endDate"));
        //排班类型
        String pblx = Util.null2String(params.get("pblx"));
        //排班对象
        String pbdx = Util.null2String(params.get("pbdx"));
        //显示全部
        String showAll = Util.null2String(params.get("showAll"));
        //起始查询sql
        String sql = "select a.id as keyid,b.lastname,a.* from " + tableName + " a left join hrmresource b on a.pbdxry=b.id where 1=1 ";
        //基础查询条件
        String conditions = "";
        // The two date values are bound only when both startDate and endDate are given; if either
        // is blank, no date filter applies. Each query below binds these values first, because the
        // bcrq placeholders come before the target placeholder in the SQL.
        List<Object> Dateparam = Lists.newArrayList();
        if (!"".equals(startDate) && !"".equals(endDate)) {
            conditions += " and bcrq >= ? and bcrq<= ?";
            Dateparam.add(startDate);
            Dateparam.add(endDate);
        }
        // If pbdx is blank, tableName has other characters, or pblx is not 0 to 3, the result
        // still holds an empty dataTableList.
        Map<String, Object> resultMap = Maps.newHashMap();
        List<Map<String, Object>> dataTableList = Lists.newArrayList();
        try {
            //表名直接拼入sql，只接受普通的表名
            if (!"".equals(pbdx) && tableName.matches("\\w+")) {
                //如果是个人
                if ("0".equals(pblx)) {
                    //查询个人节点数据
                    String querySqlbyPbdx = sql + conditions + " and pbdxry = ? order by bcrq";
                    // Parameter order is the date bounds, then the person id, which matches the
                    // placeholder order in querySqlbyPbdx.
                    List<Object> param = Lists.newArrayList();
                    param.addAll(Dateparam);
                    param.add(pbdx);
                    log.debug("递归查询人员-人员节点，sql:{},param:{}", querySqlbyPbdx, param);
                    List<Map<String, Object>> dataList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                    // Person-level rows keyed by pbtj; later each scheduling approach checks this
                    // map first to decide which level supplies its rows.
                    Map<String, List<Map<String, Object>>> personCollect = dataList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));
                    //查询分组数据
                    List<Map<String, Object>> personGroupList = Lists.newArrayList();
                    String currentTime = DateUtil.getCurrentDate();
                    // Candidate groups are detail rows of groups used as a target in uf_pbjg with
                    // dxlx=1 whose bdate is not after today; PersongroupCommonUtil decides which
                    // of them contain pbdx.
                    String queryryfz = "select a.mainid,a.empid,a.filters,a.bdate,a.edate from uf_ryqz_dt1 a,(select pbdxryfz from uf_pbjg where dxlx=1 group by pbdxryfz) b" +
                            " where a.mainid =b.pbdxryfz and a.bdate <= '" + currentTime + "'";
                    List<Map<String, Object>> personGroupData = DbTools.getSqlToList(queryryfz);
                    //匹配符合条件的人员分组
                    Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData, pbdx, null, null);
                    //拼接符合条件的人员分组
                    querySqlbyPbdx = sql + conditions + " and pbdxryfz in (";
                    log.debug("递归查询人员-人员分组节点，sql:{},personnelGroupIds:{}", querySqlbyPbdx, personnelGroupIds);
                    // With no matching group the IN query is skipped, personGroupList stays empty,
                    // and no empty IN list is sent. Group ids are joined into the SQL text, so
                    // only the date values are bound.
                    if (personnelGroupIds.size() > 0) {
                        querySqlbyPbdx = querySqlbyPbdx + String.join(",", personnelGroupIds) + ") order by bcrq";
                        log.debug("递归查询人员-人员分组节点，sql:{}", querySqlbyPbdx);
                        personGroupList = DbTools.getSqlToList(querySqlbyPbdx, Dateparam.toArray());
                    }
                    Map<String, List<Map<String, Object>>> personGroupCollect = personGroupList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));

                    //查询部门数据
                    List<Map<String, Object>> departmentList = Lists.newArrayList();
                    //根据员工编号查询部门编号
                    String queryDepartmentidAndSubcompanyid = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
                    // Fetches the employee's department and subcompany ids, which drive the
                    // department and subcompany levels below.
                    Map<String, Object> dataMap = DbTools.getSqlToMap(queryDepartmentidAndSubcompanyid, pbdx);
                    //部门节点
                    String pdeptids = "";
                    DepartmentComInfo departmentComInfo = new DepartmentComInfo();
                    // The employee's own department id is put in front of the ids returned by
                    // getAllParentDepartId, and the whole string goes unbound into the IN list, so
                    // rows for the own department and those returned departments count as
                    // department level.
                    pdeptids = DepartmentComInfo.getAllParentDepartId(Util.null2String(dataMap.get("departmentid")), pdeptids);
                    pdeptids = Util.null2String(dataMap.get("departmentid")) + pdeptids;
                    log.debug("pdeptids : [{}]", pdeptids);
                    //拼接部门编号
                    querySqlbyPbdx = sql + conditions + " and pbdxbm in (";
                    log.debug("递归查询人员-部门节点，sql:{},pdeptids:{}", querySqlbyPbdx, pdeptids);
                    querySqlbyPbdx = querySqlbyPbdx + pdeptids + ") order by bcrq";
                    departmentList = DbTools.getSqlToList(querySqlbyPbdx, Dateparam.toArray());
                    Map<String, List<Map<String, Object>>> departmentCollect = departmentList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));

                    //查询分部数据
                    List<Map<String, Object>> subCompanyList = Lists.newArrayList();
                    //拼接sql
                    querySqlbyPbdx = sql + conditions + " and pbdxfb = ? order by bcrq";
                    log.debug("递归查询人员-分部节点，sql:{},pdeptids:{}", querySqlbyPbdx, dataMap.get("subcompanyid1"));
                    // param is reused: it is cleared and refilled with the dates, then the
                    // subcompany id, to match this query's placeholders.
                    param.clear();
                    param.addAll(Dateparam);
                    param.add(dataMap.get("subcompanyid1"));
                    subCompanyList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                    Map<String, List<Map<String, Object>>> subCompanyCollect = subCompanyList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));

                    // When showAll is checked, rows from every level are returned, person first,
                    // then group, department and subcompany, each sorted by bcrq, so one approach
                    // can appear from several levels.
                    if (CheckBoxEnum.CHECKED.getKey().equals(showAll)) {
                        dataTableList.addAll(dataList);
                        dataTableList.addAll(personGroupList);
                        dataTableList.addAll(departmentList);
                        dataTableList.addAll(subCompanyList);
                    } else {
                        // Otherwise each scheduling approach takes rows from the first non-empty
                        // level in the order person, group, department, subcompany. Example: if
                        // the person has rows whose pbtj is approach A and the department has rows
                        // for A and B, then A comes from the person rows and B from the department
                        // rows. Rows whose pbtj matches no enum key are left out.
                        for (SchedulingApproachEnum schedulingApproachEnum : SchedulingApproachEnum.values()) {
                            List<Map<String, Object>> resulstList = personCollect.get(schedulingApproachEnum.getKey());
                            if (null == resulstList || resulstList.size() == 0) {
                                resulstList = personGroupCollect.get(schedulingApproachEnum.getKey());
                                if (null == resulstList || resulstList.size() == 0) {
                                    resulstList = departmentCollect.get(schedulingApproachEnum.getKey());
                                    if (null == resulstList || resulstList.size() == 0) {
                                        resulstList = subCompanyCollect.get(schedulingApproachEnum.getKey());
                                    }
                                }
                            }
                            if(null!=resulstList && resulstList.size()!=0) {
                                dataTableList.addAll(resulstList);
                            }
                        }
                    }
                } else if ("1".equals(pblx)) {//如果是人员分组,拼接sql
                    List<Object> param = Lists.newArrayList();
                    param.addAll(Dateparam);
                    // conditions already holds the date filter, so the dates are bound before the
                    // group id; a group is read at its own level only.
                    conditions += " and pbdxryfz = ? order by bcrq";
                    sql += conditions;
                    param.add(pbdx);
                    dataTableList = DbTools.getSqlToList(sql, param.toArray());
                }else if ("2".equals(pblx)) {//如果是部门
                    //查询部门数据
                    List<Object> param = Lists.newArrayList();
                    param.addAll(Dateparam);
                    // Department-level rows, bound as dates then the department id.
                    String querySqlbyPbdx = sql + conditions + " and pbdxbm = ? order by bcrq";
                    param.add(pbdx);
                    List<Map<String, Object>> departmentList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                    Map<String, List<Map<String, Object>>> departmentCollect = departmentList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));

                    //查询分部数据
                    List<Map<String, Object>> subcompanyList = Lists.newArrayList();
                    //根据部门获得所属分部
                    String querySubCompanySql = "select subcompanyid1 from hrmdepartment where id=?";
                    // The department's subcompany supplies the fallback level for this target.
                    Map<String, Object> departMentMap = DbTools.getSqlToMap(querySubCompanySql, pbdx);
                    //拼接sql
                    querySqlbyPbdx = sql + conditions + " and pbdxfb = ? order by bcrq";
                    log.debug("递归查询部门-分部节点，sql:{},pdeptids:{}", querySqlbyPbdx, departMentMap.get("subcompanyid1"));
                    param.clear();
                    param.addAll(Dateparam);
                    param.add(departMentMap.get("subcompanyid1"));
                    subcompanyList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                    Map<String, List<Map<String, Object>>> subcompanyCollect = subcompanyList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));

                    // With showAll checked, department rows come first, then subcompany rows, with
                    // no per-approach filtering.
                    if (CheckBoxEnum.CHECKED.getKey().equals(showAll)) {
                        dataTableList.addAll(departmentList);
                        dataTableList.addAll(subcompanyList);
                    } else {
                        // For each approach, department rows win, and subcompany rows are used
                        // only when the department has none with that pbtj.
                        for (SchedulingApproachEnum schedulingApproachEnum : SchedulingApproachEnum.values()) {
                            List<Map<String, Object>> resulstList = departmentCollect.get(schedulingApproachEnum.getKey());
                            if (null == resulstList || resulstList.size() == 0) {
                                resulstList = subcompanyCollect.get(schedulingApproachEnum.getKey());
                            }
                            if(null!=resulstList && resulstList.size()!=0){
                                dataTableList.addAll(resulstList);
                            }
                        }
                    }
                } else if ("3".equals(pblx)) {//如果是分部,拼接sql
                    List<Object> param = Lists.newArrayList();
                    param.addAll(Dateparam);
                    // A subcompany is the broadest level, so only its own rows are read.
                    conditions += " and pbdxfb = ? order by bcrq";
                    sql += conditions;
                    param.add(pbdx);
                    dataTableList = DbTools.getSqlToList(sql, param.toArray());
                }
            }

        } catch (Exception e) {
            // Any failure, including a database error, is logged and rethrown unchecked, so the
            // caller never receives a partial result.
            log.error("catch error : {}", e);
            throw new RuntimeException(e);
        }
        resultMap.put("dataTableList", dataTableList);
        log.debug("dataTableList total size : {}", dataTableList.size());
        return resultMap;
    }

    /**
     * Resolves a person's rows by falling back over the whole list rather than per approach: group
     * rows, else rows for the own and returned parent departments, else subcompany rows. Direct
     * person rows are not queried here. sql and conditions are expected in the form execute builds
     * them, with Dateparam holding exactly the placeholders in conditions, because each level's
     * own filter is appended after them.
     */
    public List<Map<String, Object>> getDataListPerson(String sql, String conditions, List<Object> Dateparam,String pbdx) throws Exception {
        List<Map<String, Object>> dataList = Lists.newArrayList();
        //查询分组数据
        String currentTime = DateUtil.getCurrentDate();
        String queryryfz = "select a.mainid,a.empid,a.filters,a.bdate,a.edate from uf_ryqz_dt1 a,(select pbdxryfz from uf_pbjg where dxlx=1 group by pbdxryfz) b" +
                " where a.mainid =b.pbdxryfz and a.bdate <= '" + currentTime + "'";
        List<Map<String, Object>> personGroupData = DbTools.getSqlToList(queryryfz);
        Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData, pbdx, null, null);
        String querySqlbyPbdx = sql + conditions + " and pbdxryfz in (";
        log.debug("递归查询人员-人员分组节点，sql:{},personnelGroupIds:{}", querySqlbyPbdx, personnelGroupIds);
        if (personnelGroupIds.size() > 0) {
            querySqlbyPbdx = querySqlbyPbdx + String.join(",", personnelGroupIds) + ") order by bcrq";
            log.debug("递归查询人员-人员分组节点，sql:{}", querySqlbyPbdx);
            dataList = DbTools.getSqlToList(querySqlbyPbdx, Dateparam.toArray());
        }
        // The department level is tried only when no group row was found; an empty matching group
        // set counts as no rows.
        if(dataList.size()==0){
            //根据员工编号查询部门编号
            String queryDepartmentidAndSubcompanyid = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
            Map<String, Object> dataMap = DbTools.getSqlToMap(queryDepartmentidAndSubcompanyid, pbdx);
            //部门节点
            String pdeptids = "";
            DepartmentComInfo departmentComInfo = new DepartmentComInfo();
            pdeptids = DepartmentComInfo.getAllParentDepartId(Util.null2String(dataMap.get("departmentid")), pdeptids);
            pdeptids = Util.null2String(dataMap.get("departmentid")) + pdeptids;
            log.debug("pdeptids : [{}]", pdeptids);
            //拼接部门编号
            querySqlbyPbdx = sql + conditions + " and pbdxbm in (";
            log.debug("递归查询人员-部门节点，sql:{},pdeptids:{}", querySqlbyPbdx, pdeptids);
            querySqlbyPbdx = querySqlbyPbdx + pdeptids + ") order by bcrq";
            dataList = DbTools.getSqlToList(querySqlbyPbdx, Dateparam.toArray());
            // The subcompany level is the last resort, and its result is returned even when it is
            // empty.
            if(dataList.size()==0){
                //拼接sql
                querySqlbyPbdx = sql + conditions + " and pbdxfb = ? order by bcrq";
                log.debug("递归查询人员-分部节点，sql:{},pdeptids:{}", querySqlbyPbdx, dataMap.get("subcompanyid1"));
                List<Object> param = Lists.newArrayList();
                param.addAll(Dateparam);
                param.add(dataMap.get("subcompanyid1"));
                dataList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
            }
        }
        return dataList;
    }
}
