package com.engine.jucailinkq.attendance.attendanceplan.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.jucailinkq.attendance.enums.ApplicableOrganizationEnum;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

/**
 * Uses the same matching as the attendance item lookup, but against uf_jcl_kq_zhgs. The matched
 * dataid values are the uf_jcl_kq_zhgs ids themselves, and nothing is added for a person with no
 * match.
 */
public class GetWorkHoursItemByPersonCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetWorkHoursItemByPersonCmd.class);


    public GetWorkHoursItemByPersonCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String resourceId = Util.null2String(params.get("resourceId"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        // Keeps only the uf_jcl_syzz rows that belong to uf_jcl_kq_zhgs.
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_zhgs");
        Map<String,Object> resultMap = Maps.newHashMap();

        String sql = "select dxlx,dataid,dx from uf_jcl_syzz where modeid=?";

        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, modeId);


        sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";

        Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, resourceId);

        // A set, so a record reached through several routes is loaded once.
        Set<String> dataIds = Sets.newHashSet();

        // Every row needs a dxlx. A type with no rows yields null from get, hence the null checks
        // below.
        Map<String, List<Map<String, Object>>> organizationListGroupBydxlx = organizationList.stream().collect(Collectors.groupingBy(e -> e.get("dxlx").toString()));

        List<Map<String, Object>> personOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.PERSONNEL.getKey());

        List<Map<String, Object>> personGroupOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.PERSONNEL_GROUP.getKey());

        List<Map<String, Object>> departmentOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.DEPARTMENT.getKey());

        List<Map<String, Object>> subCompanyOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.SUBCOMPANY.getKey());

        if (personOrganizationList != null) {
            for (Map<String, Object> personOrganization : personOrganizationList) {
                String dx = Util.null2String(personOrganization.get("dx"));
                // Only the text before the first "-" of dx is compared, e.g. "15-abc" gives "15".
                String ids = dx.split("-")[0];
                if (ids.equals(resourceId)) {
                    dataIds.add(Util.null2String(personOrganization.get("dataid")));
                }
            }
        }
        // Errors while resolving parent departments are logged and only skip the department route.
        try {
            if (departmentOrganizationList != null) {
                String deptid = Util.null2String(departMentMap.get("departmentid"));
                String pdeptids = "";
                final DepartmentComInfo comInfo = new DepartmentComInfo();
                pdeptids = DepartmentComInfo.getAllParentDepartId(Util.null2String(departMentMap.get("departmentid")), pdeptids);
                // The parent list is appended to deptid and split on commas, so it must start with
                // a comma: 12 and ",5,1" give "12,5,1".
                pdeptids = deptid + pdeptids;
                log.debug("pdeptids : [{}]",pdeptids);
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
        }catch (Exception e){
            log.error("catch error :{}",e);
        }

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

        if (personGroupOrganizationList != null) {

            Set<String> personGroupIds = personGroupOrganizationList.stream().map(e -> {
                String dx = Util.null2String(e.get("dx"));
                String ids = dx.split("-")[0];
                return ids;
            }).collect(Collectors.toSet());

            sql = "select mainid,empid,filters,bdate,edate from uf_ryqz_dt1  where  mainid in (" + String.join(",", personGroupIds) + ")";
            log.debug("query personGroupData : {}",sql);
            List<Map<String, Object>> personGroupData = DbTools.getSqlToList(sql);
            // Only the groups the helper reports for this person within startDate to endDate
            // count.
            Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData, resourceId, startDate, endDate);
            log.debug("personnelGroupIds : {}",personnelGroupIds);
            for (Map<String, Object> personGroupOrganization : personGroupOrganizationList) {
                String personnelGroupId = Util.null2String(personGroupOrganization.get("dx")).split("-")[0];
                if (personnelGroupIds.contains(personnelGroupId)) {
                    dataIds.add(Util.null2String(personGroupOrganization.get("dataid")));
                }
            }

        }
        // Stays empty, and total is 0, when no record matched.
        List<Map<String, Object>> attendanceItems = Lists.newArrayList();
        log.debug("dataIds : {}",dataIds);
        sql = "select *  from  uf_jcl_kq_zhgs  where id in ("+String.join(",",dataIds)+")";
        // The query only runs for a non-empty set, since "in ()" is invalid SQL.
        if (dataIds.size()>0) {
            log.debug("query GetWorkHoursItemByPersonCmd sql : {}",sql);
            attendanceItems.addAll(DbTools.getSqlToList(sql));
        }

        resultMap.put("data", attendanceItems);
        resultMap.put("total",attendanceItems.size());
        return resultMap;
    }
}
