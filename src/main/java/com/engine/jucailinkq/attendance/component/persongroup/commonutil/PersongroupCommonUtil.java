package com.engine.jucailinkq.attendance.component.persongroup.commonutil;

import com.engine.jucailinkq.attendance.enums.PersonGroupListTypeEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class PersongroupCommonUtil {

    private static final Logger log = LoggerFactory.getLogger(PersongroupCommonUtil.class);

    /**
     * Maps each calendarMap key to the uf_qyrl_dt1 rows whose mainid equals its value. A key with
     * no rows maps to null. An empty calendarMap makes the substring below throw
     * StringIndexOutOfBoundsException.
     */
    public static Map<String, List<Map<String, Object>>> getDayByCalendarMap(Map<String, String> calendarMap) {
        Map<String, List<Map<String, Object>>> dataList = Maps.newHashMap();
        // 查询正常的
        String sql = "select mainid,rq,mc,rqlx,xq,sc from uf_qyrl_dt1 where mainid in ";
        String mainids = "";
        for (Map.Entry<String, String> entry : calendarMap.entrySet()) {
            mainids += entry.getValue() + ",";
        }
        // Drops the trailing comma, so the values 3 and 7 give "3,7".
        mainids = mainids.substring(0, mainids.length() - 1);
        sql += " (" + mainids + ") ";
        log.debug("sql : {}", sql);
        List<Map<String, Object>> list = DbTools.getSqlToList(sql);
        // Groups on the string form of mainid, so calendarMap values must match that text exactly.
        Map<String, List<Map<String, Object>>> collect = list.stream().collect(Collectors.groupingBy(e -> e.get("mainid").toString()));
        calendarMap.entrySet().forEach(e -> dataList.put(e.getKey(), collect.get(e.getValue())));
        return dataList;
    }

    /**
     * 计算开始日期到执行日期之间的天数，并扣除企业日历中需要跳过的节假日、公休日
     *
     * @return 扣除后的天数
     */
    public static int getBetweenDays(Map<String, Object> data) {
        String id = Util.null2String(data.get("id"));
        String modeId = Util.null2String(data.get("modeId"));
        String formmodeid = Util.null2String(data.get("formmodeid"));
        // day must hold an integer; an empty or missing value throws NumberFormatException.
        int day = Integer.valueOf(Util.null2String(data.get("day")));
        String qyrl = Util.null2String(data.get("qyrl"));
        String jjrcl = Util.null2String(data.get("jjrcl"));
        String gxrcl = Util.null2String(data.get("gxrcl"));
        String bdate = Util.null2String(data.get("bdate"));
        String nowDate = Util.null2String(data.get("executeDate"));
        String pbfs = Util.null2String(data.get("pbfs"));
        String gbbc = Util.null2String(data.get("gbbc"));
        // 查询详细信息中的休息规则
        String sql = "select ksts,jsts,hxbz,bcmc from uf_jcl_kq_glpb_dt1 where mainid=?";
        List<Map<String, Object>> xqDataList = DbTools.getSqlToList(sql, id);

        // 取出涉员工以及部门，分部和人员组
        sql = "select dx,dxlx,aqjb from uf_jcl_syzz where modeid=? and dataid=?";

        // 计算法定假日周末等情况
        // 查询企业日历
        sql = "select rlmc,nd,rq,rqlx from uf_jcl_kq_rlxx where rlmc=?";

        // When the range crosses calendar years, it is counted one calendar year at a time. With
        // bdate in year Y and betweenYears 2 there are three queries: bdate to Y-12-31, the whole
        // of Y+1, and Y+2-01-01 up to but not including executeDate. A negative betweenYears
        // deducts nothing.
        int betweenYears = DateUtil.getBetWeenYears(bdate, nowDate);
        int betweenDays = DateUtil.getBetWeenDays(bdate, nowDate);
        // Within one year the window includes bdate and excludes executeDate, which matches the
        // last-year window below.
        if (betweenYears == 0) {
            String dateCondition = "rq >='" + bdate + "' and rq <'" + nowDate + "'";
            int needSkipDay = getNeedSkipDay(jjrcl, gxrcl, qyrl, dateCondition);
            log.debug("needSkipDay : [{}]", needSkipDay);
            betweenDays -= needSkipDay;
        } else if (betweenYears > 0) {
            int needSkipDay = 0;
            // The year is the text before the first '-' of bdate, so bdate must start with a
            // numeric year.
            int bgYear = Integer.valueOf(bdate.split("-")[0]);
            for (int i = 0; i <= betweenYears; i++) {
                int currentYear = bgYear + i;
                String endTime = currentYear + "-12-31";
                if (i == 0) {
                    String dateCondition = "rq >='" + bdate + "' and rq <='" + endTime + "'";
                    needSkipDay += getNeedSkipDay(jjrcl, gxrcl, qyrl, dateCondition);
                } else if (i == betweenYears) {
                    String beginTime = (currentYear + "-01-01");
                    String dateCondition = "rq >='" + beginTime + "' and rq <'" + nowDate + "'";
                    needSkipDay += getNeedSkipDay(jjrcl, gxrcl, qyrl, dateCondition);
                } else {
                    String beginTime = (currentYear + "-01-01");
                    String dateCondition = "rq >='" + beginTime + "' and rq <='" + endTime + "'";
                    needSkipDay += getNeedSkipDay(jjrcl, gxrcl, qyrl, dateCondition);
                }
            }
            log.debug("needSkipDay : [{}]", needSkipDay);
            betweenDays -= needSkipDay;
        }
        return betweenDays;
    }

    /**
     * Counts the calendar rows of rlmc inside dateCondition whose rqlx is selected. jjrcl "1"
     * selects type 1, and gxrcl "1" selects types 2 and 3. If neither flag is "1", it returns 0
     * without a query.
     */
    public static int getNeedSkipDay(String jjrcl, String gxrcl, String rlmc, String dateCondition) {
        String sql = "select count(0) num from uf_jcl_kq_rlxx where rlmc=? and " + dateCondition;
        String conditionSql = "";
        if ("1".equals(jjrcl)) {
            conditionSql += " rqlx=1";
        }
        if ("1".equals(gxrcl)) {
            if ("".equals(conditionSql)) {
                conditionSql += " rqlx=2 or rqlx=3";
            } else {
                conditionSql += " or rqlx=2 or rqlx=3";
            }
        }
        if (!"".equals(conditionSql)) {
            // The parentheses keep the OR terms inside the rlmc and date filter; without them, an
            // "or rqlx=2" match would ignore the calendar and the dates.
            sql += " and ( " + conditionSql + ")";
        } else {
            return 0;
        }
        log.debug("getNeedSkipDay sql : {},rlmc : {}", sql, rlmc);
        Map<String, Object> objectMap = DbTools.getSqlToMap(sql, rlmc);
        int needSkipDay = Integer.valueOf(objectMap.get("num").toString());
        return needSkipDay;
    }

    /**
     * 插入排班结果
     *
     * @param organizationList
     * @param insertDataList
     */
    public static boolean insertShiftSchedulingResults(List<Map<String, Object>> organizationList, List<Map<String, Object>> insertDataList, String formmodeid) {
        // An empty list returns false before anything is deleted.
        if (insertDataList.size() == 0) {
            return false;
        }
        RecordSet rs = new RecordSet();
        List<List> addlist = Lists.newArrayList();
        // 查询需要删除的数据
        String sql = "delete from uf_pbjg where bcrq>= ? and bcrq<=? and pbtj=" + insertDataList.get(0).get("pbtj");
        String startDate = Util.null2String(insertDataList.get(0).get("bcrq"));
        String endDate = Util.null2String(insertDataList.get(insertDataList.size() - 1).get("bcrq"));
        Set<String> psersons = Sets.newHashSet();
        Set<String> psersonsGroups = Sets.newHashSet();
        Set<String> departments = Sets.newHashSet();
        Set<String> subCompanys = Sets.newHashSet();
        // 拼数据插入
        for (Map<String, Object> organization : organizationList) {
            String rqlx = Util.null2String(organization.get("rqlx"));
            for (Map<String, Object> insertData : insertDataList) {
                // The values must be added in the order of the 22 columns in insertSql below.
                List<Object> list = new ArrayList<Object>();
                list.add(insertData.get("bcbdsj"));
                list.add(insertData.get("pbtj"));
                list.add(insertData.get("pbgl"));
                // 人员：0、人员组：1、部门：2、分部：3
                list.add(organization.get("dxlx"));
                // dxlx must be 0 to 3. It chooses which of the four target columns gets the part
                // of dx before the first '-', and the other three get null. Any other dxlx adds
                // none of the four values.
                if ("0".equals(organization.get("dxlx"))) {
                    list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                    list.add(null);
                    list.add(null);
                    list.add(null);
                    psersons.add(Util.null2String(organization.get("dx")).split("-")[0]);
                } else if ("1".equals(organization.get("dxlx"))) {
                    list.add(null);
                    list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                    list.add(null);
                    list.add(null);
                    psersonsGroups.add(Util.null2String(organization.get("dx")).split("-")[0]);
                } else if ("2".equals(organization.get("dxlx"))) {
                    list.add(null);
                    list.add(null);
                    list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                    list.add(null);
                    departments.add(Util.null2String(organization.get("dx")).split("-")[0]);
                } else if ("3".equals(organization.get("dxlx"))) {
                    list.add(null);
                    list.add(null);
                    list.add(null);
                    list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                    subCompanys.add(Util.null2String(organization.get("dx")).split("-")[0]);
                }
                list.add(insertData.get("bcrq"));
                // A non-empty rqlx on the organization overrides the per-day rqlx.
                if (!rqlx.equals("")) {
                    list.add(rqlx);
                } else {
                    list.add(insertData.get("rqlx"));
                }
                list.add(insertData.get("sfxx"));
                list.add(insertData.get("sfdkpp"));
                list.add(insertData.get("bcxx"));
                list.add(insertData.get("hxbz"));
                list.add(insertData.get("pbrq"));
                list.add(insertData.get("pbsj"));
                list.add(formmodeid);
                list.add(1);
                list.add(0);
                list.add(DateUtil.getCurrentDate());
                // Keeps only the text after the space, so getCurrentTime must return a date and a
                // time separated by a space.
                list.add(DateUtil.getCurrentTime().split(" ")[1]);
                list.add(UUID.randomUUID().toString());
                addlist.add(list);
            }
        }
        boolean result = false;
        //删除已不再符合当前规则的数据
        if (insertDataList.size() > 0) {
            String pbgl = insertDataList.get(0).get("pbgl").toString();
            String deleteSql = sql + " and pbgl = ?";
            log.debug("deleteSql : {}", deleteSql);
            // Runs before the insert, so scheduling the same range again replaces the old rows for
            // this pbtj and pbgl instead of adding duplicates. It runs even when organizationList
            // is empty; the range is then cleared and false is returned.
            DbTools.update(rs, deleteSql, startDate, endDate, pbgl);
        }
        if (addlist.size() > 0) {
            log.debug("addlist :[{}]", addlist);
            String insertSql = "insert into uf_pbjg (bcbdsj,pbtj,pbgl,dxlx,pbdxry,pbdxryfz,pbdxbm,pbdxfb,bcrq,rqlx,sfxx,sfdkpp,bcxx,hxbz,pbrq,pbsj,formmodeid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,MODEUUID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Also returns false when no rows were built.
            result = rs.executeBatchSql(insertSql, addlist);
            log.debug("result :[{}]", result);
        }
        return result;
    }

    /**
     * 删除已不属于排班规则的过期数据
     *
     * @param regularId 排班规则id
     * @param edate     截止日期，删除此日期之后的数据
     */
    public static void deleteExpireData(String regularId, String edate) {
        // Uses a strict comparison, so the row dated edate itself is kept.
        String sql = "delete from uf_pbjg where pbgl=? and bcrq > ?";
        DbTools.update(sql, regularId, edate);
    }


    /**
     * 插入排班结果 正常与休息情况
     *
     * @param organizationList
     */

    public static boolean insertSchedulingResults(List<Map<String, Object>> organizationList, String formmodeid) {
        // Writes one row per map, and each map holds both the target and the day fields. bcbdsj is
        // taken from bcsdxx. Nothing is deleted first, so calling this twice for the same data
        // adds duplicate rows.
        RecordSet rs = new RecordSet();
        List<List> addlist = Lists.newArrayList();
        Set<String> psersons = Sets.newHashSet();
        Set<String> psersonsGroups = Sets.newHashSet();
        Set<String> departments = Sets.newHashSet();
        Set<String> subCompanys = Sets.newHashSet();
        // 拼数据插入
        for (Map<String, Object> organization : organizationList) {
            String rqlx = Util.null2String(organization.get("rqlx"));
            List<Object> list = new ArrayList<Object>();
            list.add(organization.get("bcsdxx"));
            list.add(organization.get("pbtj"));
            list.add(organization.get("pbgl"));
            // 人员：0、人员组：1、部门：2、分部：3
            list.add(organization.get("dxlx"));
            if ("0".equals(organization.get("dxlx"))) {
                list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                list.add(null);
                list.add(null);
                list.add(null);
                psersons.add(Util.null2String(organization.get("dx")).split("-")[0]);
            } else if ("1".equals(organization.get("dxlx"))) {
                list.add(null);
                list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                list.add(null);
                list.add(null);
                psersonsGroups.add(Util.null2String(organization.get("dx")).split("-")[0]);
            } else if ("2".equals(organization.get("dxlx"))) {
                list.add(null);
                list.add(null);
                list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                list.add(null);
                departments.add(Util.null2String(organization.get("dx")).split("-")[0]);
            } else if ("3".equals(organization.get("dxlx"))) {
                list.add(null);
                list.add(null);
                list.add(null);
                list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                subCompanys.add(Util.null2String(organization.get("dx")).split("-")[0]);
            }
            list.add(organization.get("bcrq"));
            if (!rqlx.equals("")) {
                list.add(rqlx);
            } else {
                list.add(organization.get("rqlx"));
            }
            list.add(organization.get("sfxx"));
            list.add(organization.get("sfdkpp"));
            list.add(organization.get("bcxx"));
            list.add(organization.get("hxbz"));
            list.add(organization.get("pbrq"));
            list.add(organization.get("pbsj"));
            list.add(formmodeid);
            list.add(1);
            list.add(0);
            list.add(DateUtil.getCurrentDate());
            list.add(DateUtil.getCurrentTime().split(" ")[1]);
            list.add(UUID.randomUUID().toString());
            addlist.add(list);
        }
        boolean result = false;
        if (addlist.size() > 0) {
            log.debug("addlist :[{}]", addlist);
            String insertSql = "insert into uf_pbjg (bcbdsj,pbtj,pbgl,dxlx,pbdxry,pbdxryfz,pbdxbm,pbdxfb,bcrq,rqlx,sfxx,sfdkpp,bcxx,hxbz,pbrq,pbsj,formmodeid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,MODEUUID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            result = rs.executeBatchSql(insertSql, addlist);
            log.debug("result :[{}]", result);
        }
        return result;
    }

    /**
     * 根据当前用户查询当前用户属于哪个人员分组
     */
    public static Set<String> getPersonnelGroupingByPerson(List<Map<String, Object>> personnelGrouping, String userId, String startDate, String endDate) {
        //数组分组
        Map<String, List<Map<String, Object>>> collect = personnelGrouping.stream().collect(Collectors.groupingBy(e1 -> Util.null2String(e1.get("mainid"))));
        Set<String> personnelGroupIds = Sets.newHashSet();
        log.debug("getPersonnelGroupingByPerson collect : {}", collect);
        if (userId != null && !"".equals(userId)) {
            for (Map.Entry<String, List<Map<String, Object>>> e : collect.entrySet()) {
                List<Map<String, Object>> value = e.getValue();
                for (Map<String, Object> data : value) {
                    String edate = Util.null2String(data.get("edate"));
                    String bdate = Util.null2String(data.get("bdate"));
                    // When startDate is given, a row is skipped if its edate is before startDate
                    // or its bdate is after endDate. An empty edate never causes the skip.
                    if ((!"".equals(startDate) && startDate != null) && (
                            (!"".equals(edate) && DateUtil.getBetWeenDays(edate, startDate) > 0)
                                    || DateUtil.getBetWeenDays(bdate, endDate) < 0)) {
                        //不在查询区间内
                        continue;
                    } else if (("".equals(edate)) || (!"".equals(edate) && DateUtil.getBetWeenDays(edate) <= 0)) {
                        //未过期
                        String empid = Util.null2String(data.get("empid"));
                        String filters = Util.null2String(data.get("filters"));
                        log.debug(" empid : {},userId : {}", empid, userId);
                        //判断是否是当前人员
                        if (empid.equals(userId)) {
                            personnelGroupIds.add(e.getKey());
                            continue;
                        }
                        //判断是否有条件
                        if (!"".equals(filters)) {
                            // Filters stored with full-width "ａｎｄ" or "ｏｒ" are turned into ASCII
                            // keywords so the text can run as SQL.
                            filters = filters.replace("ａｎｄ", "and");
                            filters = filters.replace("ｏｒ", "or");
                            String sql = "select id,seclevel from hrmresource where 1=1 ";
                            // A filter that names custom fields needs the cus_fielddata join,
                            // limited to the HrmCustomFieldByInfoType scope.
                            if (filters.contains("field")) {
                                sql = "select a.id,a.seclevel from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType'  and " + filters;
                            } else {
                                sql += " and " + filters;
                            }
                            log.debug("getPersonnelGroupingByPerson filter sql : {}", sql);
                            // Runs one query per qualifying row and checks the results for userId.
                            List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);
                            for (Map<String, Object> dataMap : dataList) {
                                String hrmId = Util.null2String(dataMap.get("id"));
                                if (hrmId.equals(userId)) {
                                    personnelGroupIds.add(e.getKey());
                                }
                            }
                        }
                    }
                }
            }
            return personnelGroupIds;
        } else {
            //userId 为空
            return personnelGroupIds;
        }
    }

    /**
     * 查询条件查询所有的员工id
     * @param personnelGroupingList  人员分组信息
     */
    public static Set<String> getUserIdsByPersonnelGrouping(List<Map<String, Object>> personnelGroupingList) {
        Set<String> userIds = Sets.newHashSet();
        log.debug("getUserIdsByPersonnelGrouping personnelGroupingList :[{}]",personnelGroupingList);
        for (Map<String, Object> data : personnelGroupingList) {
            String empid = Util.null2String(data.get("empid"));
            String filters = Util.null2String(data.get("filters"));
            String list_type = Util.null2String(data.get("list_type"));
            //选择人员
            if(PersonGroupListTypeEnum.PERSON.getKey().equals(list_type) && !"".equals(empid)){
                userIds.add(empid);
            }
            //选择条件查询指定字段
            else if (PersonGroupListTypeEnum.CONDITION.getKey().equals(list_type) && !"".equals(filters)) {
                filters = filters.replace("ａｎｄ", "and");
                filters = filters.replace("ｏｒ", "or");
                String sql = "select id,seclevel from hrmresource where 1=1 ";
                if (filters.contains("field")) {
                    sql = "select a.id,a.seclevel from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType'  and " + filters;
                } else {
                    sql += " and " + filters;
                }
                log.debug("getPersonnelGroupingByPerson filter sql : {}", sql);
                List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);
                for (Map<String, Object> dataMap : dataList) {
                    String hrmId = Util.null2String(dataMap.get("id"));
                    userIds.add(hrmId);
                }
            }
        }
        log.debug("userIds size :[{}]",userIds.size());
        return userIds;
    }

    public static Map<String, Object> getPersonGroup() {
        String sql = "select id,name from uf_ryqz";
        return DbTools.getSqlToMapList(sql);
    }

    public static Map<String, Object> getDepartMent() {
        String sql = "select id,departmentname name from hrmdepartment";
        return DbTools.getSqlToMapList(sql);
    }

    public static Map<String, Object> getSubCompany() {
        String sql = "select id,subcompanyname name from hrmsubcompany";
        return DbTools.getSqlToMapList(sql);
    }

    public static Map<String, Object> getClassesInformation() {
        String sql = "select id,mc name from uf_jcl_kq_bcxx";
        return DbTools.getSqlToMapList(sql);
    }

    public static Map<String, Object> getCandidateTeam() {
        String sql = "select id,mc name from uf_jcl_kq_hxbz";
        return DbTools.getSqlToMapList(sql);
    }

    public static Map<String, String> getClassesAndSimpleNameInformation() {
        String sql = "select id,mc name,jc simplename,ys from uf_jcl_kq_bcxx";
        return DbTools.getSimpleNameMap(sql);
    }
}
