/*
 * Builds the list of attendance items that apply to one person. It reads the scope rows of the
 * attendance-plan form mode and matches each row against the person's id, department and parent
 * departments, subcompany, and the person groups they belong to between startDate and endDate,
 * collecting the ids of the matching plans. It then loads the general items plus the items of
 * those plans and attaches child items to items flagged for grouped query. The items are returned
 * under "data", with their count under "total".
 */
package com.engine.jucailinkq.attendance.attendanceplan.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.jucailinkq.attendance.enums.ApplicableOrganizationEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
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
 * Command run through the command framework; params must carry resourceId, startDate and endDate.
 */
public class GetAttendanceItemsByPersonDataCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetAttendanceItemsByPersonDataCmd.class);


    public GetAttendanceItemsByPersonDataCmd(Map<String, Object> params) {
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
        // The form mode id of the plan table selects the scope rows in uf_jcl_syzz that belong to
        // attendance plans.
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_kqfa");
        Map<String,Object> resultMap = Maps.newHashMap();

        String sql = "select dxlx,dataid,dx from uf_jcl_syzz where modeid=?";

        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, modeId);


        sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";

        Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, resourceId);

        Set<String> dataIds = Sets.newHashSet();

        // Scope rows are split by target type. A type with no rows has no list in the map, which
        // is why each branch below checks for null.
        Map<String, List<Map<String, Object>>> organizationListGroupBydxlx = organizationList.stream().collect(Collectors.groupingBy(e -> e.get("dxlx").toString()));

        List<Map<String, Object>> personOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.PERSONNEL.getKey());

        List<Map<String, Object>> personGroupOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.PERSONNEL_GROUP.getKey());

        List<Map<String, Object>> departmentOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.DEPARTMENT.getKey());

        List<Map<String, Object>> subCompanyOrganizationList = organizationListGroupBydxlx.get(ApplicableOrganizationEnum.SUBCOMPANY.getKey());

        if (personOrganizationList != null) {
            for (Map<String, Object> personOrganization : personOrganizationList) {
                String dx = Util.null2String(personOrganization.get("dx"));
                // Only the part of dx before the first "-" is compared; for example "15-name"
                // gives "15", which matches resourceId "15".
                String ids = dx.split("-")[0];
                if (ids.equals(resourceId)) {
                    dataIds.add(Util.null2String(personOrganization.get("dataid")));
                }
            }
        }
        // A failure while resolving departments is only logged, so department matches are lost but
        // the subcompany and person-group matches that follow still apply.
        try {
            if (departmentOrganizationList != null) {
                String deptid = Util.null2String(departMentMap.get("departmentid"));
                String pdeptids = "";
                final DepartmentComInfo comInfo = new DepartmentComInfo();
                // The person's own department is put in front of the parent chain, so a rule on
                // that department matches as well as a rule on any of its ancestors.
                pdeptids = DepartmentComInfo.getAllParentDepartId(Util.null2String(departMentMap.get("departmentid")), pdeptids);
                pdeptids = deptid + pdeptids;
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
            // Only the person's direct subcompany is compared; parent subcompanies are not walked.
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

            // The group ids taken from the dx prefixes are joined into the IN list, so the detail
            // rows of every referenced group are fetched in one query.
            sql = "select mainid,empid,filters,bdate,edate from uf_ryqz_dt1  where  mainid in (" + String.join(",", personGroupIds) + ")";
            List<Map<String, Object>> personGroupData = DbTools.getSqlToList(sql);
            // The shared helper decides, from members, filters and validity dates, which of these
            // groups hold the person within the requested period.
            Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData, resourceId, startDate, endDate);

            for (Map<String, Object> personGroupOrganization : personGroupOrganizationList) {
                String personnelGroupId = Util.null2String(personGroupOrganization.get("dx")).split("-")[0];
                if (personnelGroupIds.contains(personnelGroupId)) {
                    dataIds.add(Util.null2String(personGroupOrganization.get("dataid")));
                }
            }

        }

        // General items (tyxm=1) apply to everyone regardless of plan; items whose status is '0'
        // are left out, while a null status is kept.
        sql = "select id keyid,mc kqxm,a.* from uf_jcl_kq_kqxm a where tyxm=1 and (xmzt is null or  xmzt <> '0')";
        List<Map<String, Object>> attendanceItems = DbTools.getSqlToList(sql);
        sql = "select b.id keyid,b.mc kqxm,c.mc famc,b.*  from uf_jcl_kq_kqfa_dt1 a left join uf_jcl_kq_kqxm b   on a.kqxm=b.id  left join uf_jcl_kq_kqfa c on a.mainid=c.id where mainid in (" + String.join(",", dataIds) + ") and (b.xmzt is null or  b.xmzt <> '0')";
        // The plan query runs only when at least one plan matched, since an empty IN list would
        // make invalid SQL.
        if (dataIds.size()>0) {
            attendanceItems.addAll(DbTools.getSqlToList(sql));
        }

        // Parents are the items whose sffzcx equals the checked key; their keyid values feed the
        // child lookup.
        List<String> fatherItems = attendanceItems.stream().filter(e -> Util.null2String(e.get("sffzcx")).equals(CheckBoxEnum.CHECKED.getKey())).map(e -> e.get("keyid").toString()).collect(Collectors.toList());


        if(fatherItems.size()>0) {
            sql = "select id keyid,mc kqxm,a.* from uf_jcl_kq_kqxm a where  (xmzt is null or  xmzt <> '0') and a.sjxm in (" + String.join(",", fatherItems) + ")";
            List<Map<String, Object>> sonItemList = DbTools.getSqlToList(sql);
            // Children are grouped by sjxm, their parent's id, so each parent can take its list in
            // one map lookup.
            Map<String, List<Map<String, Object>>> sonGroupMap = sonItemList.stream().collect(Collectors.groupingBy(e -> e.get("sjxm").toString()));

            for (Map<String, Object> attendanceItem : attendanceItems) {
                if(CheckBoxEnum.CHECKED.getKey().equals(attendanceItem.get("sffzcx"))){
                    // A flagged parent with no active children gets a null sonItems entry.
                    attendanceItem.put("sonItems",sonGroupMap.get(attendanceItem.get("keyid")));
                }
            }
        }
        // total is the count of top-level items only; children nested under sonItems are not
        // counted.
        resultMap.put("data", attendanceItems);
        resultMap.put("total",attendanceItems.size());
        return resultMap;
    }
}
