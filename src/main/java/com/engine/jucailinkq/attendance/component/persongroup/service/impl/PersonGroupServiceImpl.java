/*
 * Serves two person-group operations through SQL run with DbTools and RecordSet. getHrmCondition
 * unions custom and built-in person form fields, optionally narrowed by a field type filter. It
 * then adds to each field its localized label, browser link URL and select options, and drops two
 * excluded fields. saveApplicableOrganization replaces the organization rows of one record: it
 * deletes them by mode id and data id, then batch-inserts the rows that Utils.resolveList_Map
 * parses from the data parameter.
 */
package com.engine.jucailinkq.attendance.component.persongroup.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.component.persongroup.service.PersonGroupService;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.systeminfo.SystemEnv;

public class PersonGroupServiceImpl extends Service implements PersonGroupService {

    private static final Logger log = LoggerFactory.getLogger(PersonGroupServiceImpl.class);

    /**
     * 获取人员条件参数
     * @param params
     * @param user
     * @return
     */
    @Override
    public Map<String,Object> getHrmCondition(Map<String,Object> params, User user) {
        // fieldType picks the filter. 0 keeps fields with fieldhtmltype 3 and type 2, 1 keeps
        // fieldhtmltype 5, and 2 excludes both 3 and 5. Any other value leaves condition empty, so
        // every field is returned.
        String type = Util.null2String(params.get("fieldType"));
        String condition ="";
        if ("0".equals(type)){
            condition = " and  fieldhtmltype='3' and type=2 ";
        }else if("1".equals(type)){//单选
            condition = " and fieldhtmltype = '5' ";
        }else if("2".equals(type)){
            condition = " and fieldhtmltype <> '3' and fieldhtmltype <> '5' ";
        }

        Map<String,Object> data = Maps.newHashMap();
        // 查询动态人员表字段
        String sql = "select * from (select t1.fieldid,t2.fieldname,t1.fieldlable,t1.ismand,t2.fielddbtype,"
                + "t2.fieldhtmltype,t2.type, t1.dmlurl, t1.fieldorder, t1.isuse, t1.isModify,'1' as allowModify, "
                + "t1.groupid, 1 as allowhide from cus_formfield t1, cus_formdict t2 where "
                + "t1.fieldid=t2.id and t1.scope='HrmCustomFieldByInfoType' and (t1.scopeid='1' or t1.scopeid='-1' or t1.scopeid='3' )  "
                + "UNION all   select fieldid, fieldname, fieldlabel ,ismand ,fielddbtype ,fieldhtmltype ,type , dmlurl,fieldorder ,"
                + "isuse ,isModify ,allowModify, groupid, allowhide from hrm_formfield)  hrmallfield  where groupid "
                + "in (select id from hrm_fieldgroup where (grouptype = '1' or grouptype = '-1' or grouptype = '3')) ";
        // condition begins with "and", so it extends the outer groupid filter. The ordering lists
        // fields by group and then by their order within the group.
        sql = sql + condition + " order by hrmallfield.groupid, hrmallfield.fieldorder ";
        log.debug("sql :[{}]",sql);
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);

        sql = "select fieldid,selectvalue,selectname from hrm_selectitem";
        List<Map<String, Object>> selectItemLists = DbTools.getSqlToList(sql);

        // Groups the built-in select options by field id so each field needs only one map lookup;
        // a row whose fieldid is null would throw here.
        Map<String, List<Map<String, Object>>> selectItemMap = selectItemLists.stream().collect(Collectors.groupingBy(e ->e.get("fieldid").toString()) );

        sql = "select fieldid,selectvalue,selectname from cus_selectitem";
        List<Map<String, Object>> custSelectItemLists = DbTools.getSqlToList(sql);

        Map<String, List<Map<String, Object>>> custSelectItemMap = custSelectItemLists.stream().collect(Collectors.groupingBy(e ->e.get("fieldid").toString()) );

        log.debug("selectItemMap : [{}]",selectItemMap);

        // 查询浏览框属性
        sql = "select type,linkurl from wf_browser_config ";
        List<Map<String, Object>> browserTypeLists = DbTools.getSqlToList(sql);
        Map<String, String> browserTypeMaps = Maps.newHashMap();
        // If two browser config rows share a type, the later linkurl overwrites the earlier one.
        for (Map<String, Object> browserType : browserTypeLists) {
            browserTypeMaps.put(Util.null2String(browserType.get("type")),Util.null2String(browserType.get("linkurl")));
        }

        log.debug("browserTypeMaps : [{}]",browserTypeMaps);
        List<Map<String, Object>> needRemoveList = Lists.newArrayList();

        for (Map<String, Object> map : dataList) {
            // The union takes its column names from its first select, so hrm_formfield's
            // fieldlabel also arrives under the key fieldlable; a null label or type would throw
            // on toString.
            Integer fieldlable = Integer.valueOf(map.get("fieldlable").toString());
            String fieldname = Util.null2String(map.get("fieldname"));
            String showName = SystemEnv.getHtmlLabelName(fieldlable, user.getLanguage());
            map.put("showName",showName);

            // A type with no browser config row yields a null linkurl.
            map.put("linkurl",browserTypeMaps.get(map.get("type").toString()));
            map.put("selectItems",selectItemMap.get(map.get("fieldid").toString()));
            // Field names containing "field" take their options from the custom table, overwriting
            // the built-in lookup; a field with no options at all gets null.
            if (fieldname.contains("field")){
                map.put("selectItems",custSelectItemMap.get(map.get("fieldid").toString()));
            }

            // These two fields are only collected here, because removing from dataList while
            // iterating it would throw ConcurrentModificationException.
            if (fieldname.equals("jobactivity") || fieldname.equals("jobGroupId")){
                needRemoveList.add(map);
            }

        }

        for (Map<String, Object> map : needRemoveList) {
            // remove matches by map equality and drops the first equal entry.
            dataList.remove(map);
        }

        log.info("PersonGroupServiceImpl dataList : [{}]", dataList);
        data.put("data",dataList);
        return data;
    }

    /**
     * 保存人员适用组织按钮
     * @param params
     * @return
     */
    @Override
    public Map<String,Object> saveApplicableOrganization(Map<String,Object> params){
        // billid and modeId together key the rows owned by one form record and are bound as
        // parameters in both the delete and the insert.
        String billId = Util.null2String(params.get("billid"));
        String modeId = Util.null2String(params.get("modeId"));

        String data = Util.null2String(params.get("data"));
        Map<String,Object> resultMap = Maps.newHashMap();

        List<Map<String, String>> dataList = Utils.resolveList_Map(data);

        String sql = "delete from uf_jcl_syzz where modeid=? and dataid =?";

        RecordSet rs = new RecordSet();
        // Existing rows for the record are deleted first, so the save replaces the old set rather
        // than merging with it.
        boolean updateResult = DbTools.update(rs, sql, modeId, billId);

        List<List> addLists = new ArrayList<>();
        log.debug("updateResult : {}",updateResult);
        String insertSql = "insert into uf_jcl_syzz (dxlx,dx,aqjb,modeid,dataid) values (?,?,?,?,?)";
        // Rows are queued only when the delete reports success; otherwise addLists stays empty and
        // the batch insert receives no rows.
        if (updateResult){
            // Each entry becomes one insert row in the column order dxlx, dx, aqjb, modeid,
            // dataid; a missing key is inserted as null.
            dataList.forEach(e->{
                ArrayList<Object> list = new ArrayList<>();
                list.add(e.get("dxlx"));
                list.add(e.get("dx"));
                list.add(e.get("aqjb"));
                list.add(modeId);
                list.add(billId);
                addLists.add(list);
            });
        }
        log.debug("insert data : [{}]",addLists);
        // The batch insert's return value is reported under "result"; the delete and the insert
        // use the same RecordSet.
        resultMap.put("result",rs.executeBatchSql(insertSql,addLists));

        return resultMap;
    }

}
