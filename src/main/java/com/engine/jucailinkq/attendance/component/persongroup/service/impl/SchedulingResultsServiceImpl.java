/*
 * Answers schedule-result queries and changes, and hands most of the work to command objects run
 * by commandExecutor. When recurrence is 1, queryDataTable loads every row, optionally filters
 * them with Utils.getSchedulingList and pages them in memory. Otherwise it counts the rows and
 * lets GetDatatableCmd fetch a single page. Both paths then rewrite the ids in each row as
 * "id-name" pairs, using five lookup maps loaded when the instance is created.
 * queryDataTableActualUse filters one page returned by queryDataTable, and saveScheduleResult
 * writes one adjustment row into uf_pbjg built from a uf_jcl_kq_cqjg record.
 */
package com.engine.jucailinkq.attendance.component.persongroup.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.component.persongroup.cmd.DeleteBatchScheduleCmd;
import com.engine.jucailinkq.attendance.component.persongroup.cmd.GenerateScheduleCmd;
import com.engine.jucailinkq.attendance.component.persongroup.cmd.GetDatatableCmd;
import com.engine.jucailinkq.attendance.component.persongroup.cmd.GetDatatableCountCmd;
import com.engine.jucailinkq.attendance.component.persongroup.cmd.GetDatatableRecurrenceCmd;
import com.engine.jucailinkq.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.jucailinkq.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.SchedulingApproachEnum;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class SchedulingResultsServiceImpl extends Service implements SchedulingResultsService {

    private static final Logger log = LoggerFactory.getLogger(SchedulingResultsServiceImpl.class);

    /**
     * Id-to-name lookups for setBrowserName. They are fetched once per instance, at construction,
     * and reused for every row that instance decorates.
     */
    private Map<String, Object> personGroupMap = PersongroupCommonUtil.getPersonGroup();
    private Map<String, Object> departMentMap = PersongroupCommonUtil.getDepartMent();
    private Map<String, Object> subCompanyMap = PersongroupCommonUtil.getSubCompany();
    private Map<String, Object> classesInformationMap = PersongroupCommonUtil.getClassesInformation();
    private Map<String, Object> candidateTeamMap = PersongroupCommonUtil.getCandidateTeam();

    @Override
    public Map<String, Object> queryDataTable(Map<String,Object> params) {

        String recurrence = Util.null2String(params.get("recurrence"));

        Map<String, Object> resultMap = Maps.newHashMap();
        // current is a 1-based page number; a non-numeric current or pageSize throws
        // NumberFormatException.
        int current = Integer.valueOf(Util.null2String(params.get("current")));
        int pageSize = Integer.valueOf(Util.null2String(params.get("pageSize")));

        String showAll = Util.null2String(params.get("showAll"));

        // 起始点
        int startindex = (current - 1) * pageSize;

        // 结束点
        int endindex = current * pageSize;

        if ("1".equals(recurrence)){//// 保留重复班次
            Map<String, Object> result = commandExecutor.execute(new GetDatatableRecurrenceCmd(params));

            List<Map<String, Object>> dataTableList = (List<Map<String, Object>>) result.get("dataTableList");

            // 如果勾选了展示所有记录，则不进行过滤判断
            if (!CheckBoxEnum.CHECKED.getKey().equals(showAll)){
                // Filtering runs before counting, so total reflects the filtered list, not the raw
                // one.
                dataTableList = Utils.getSchedulingList(dataTableList);
            }

            int total = dataTableList.size();

            resultMap.put("total" ,total);

            // A pageSize of 9999 returns the whole list without paging. Otherwise the bounds are
            // clamped. For current 2 and pageSize 10, start is 10 and end is 20. With 15 rows, end
            // becomes 15 and rows 10 to 14 are returned. With 5 rows, end becomes 5, start drops
            // to 5 and the page is empty.
            if (pageSize != 9999){

                if (endindex>total){
                    endindex=total;
                }

                if (startindex > endindex) {
                    startindex = endindex;
                }

                // For current 0 and pageSize 10, start is -10 and end is 0; start is clamped to 0,
                // which gives an empty page.
                if (startindex < 0) {
                    startindex = 0;
                }

                dataTableList =  dataTableList.subList(startindex,endindex);
            }

            for (Map<String, Object> map : dataTableList) {
                setBrowserName(map);
            }

            resultMap.put("data" ,dataTableList);
        } else {
            // The database path counts first and writes total into params before GetDatatableCmd
            // runs, so the caller's map is modified as well.
            Map<String, Object> result = commandExecutor.execute(new GetDatatableCountCmd(params));
            // 获取到全部的记录数
            int total = Integer.valueOf(result.get("total").toString());
            params.put("total" , total);

            resultMap = commandExecutor.execute(new GetDatatableCmd(params));

            List<Map<String, Object>> dataTable = (List<Map<String, Object>>) resultMap.get("data");

            for (Map<String, Object> map : dataTable) {
                setBrowserName(map);
            }

            // total is written after the command runs, so the response always carries the count
            // taken above, overwriting any total the command returned.
            resultMap.put("total" ,total);
        }

        return resultMap;
    }

    /**
     * Rewrites display fields in place as id-name. dxlx decides which target field changes: 0
     * appends the row's own lastname to pbdxry, while 1, 2 and 3 look up the person group,
     * department and subcompany names. Any other dxlx leaves the target fields untouched. An id
     * missing from its map is joined with the text null, so pbdxbm 12 with no entry becomes
     * "12-null". Each call appends again, so a row should be passed in only once.
     */
    public void setBrowserName(Map<String, Object> map) {
        log.debug("personGroupMap :{},departMentMap:{},subCompanyMap:{},classesInformationMap:{},candidateTeamMap:{}",personGroupMap.hashCode(),departMentMap.hashCode(),subCompanyMap.hashCode(),classesInformationMap.hashCode(),candidateTeamMap.hashCode());

        String dxlx = Util.null2String(map.get("dxlx"));
        if (dxlx.equals("0")) {
            String lastname = Util.null2String(map.get("lastname"));
            String pbdxry = Util.null2String(map.get("pbdxry"));
            pbdxry = pbdxry + "-" + lastname;

            map.put("pbdxry",pbdxry);

        } else if (dxlx.equals("1")) {
            String pbdxryfz = Util.null2String(map.get("pbdxryfz"));
            pbdxryfz = pbdxryfz + "-" + personGroupMap.get(pbdxryfz);
            map.put("pbdxryfz",pbdxryfz);


        } else if (dxlx.equals("2")) {
            String pbdxbm = Util.null2String(map.get("pbdxbm"));
            pbdxbm = pbdxbm + "-" + departMentMap.get(pbdxbm);
            map.put("pbdxbm",pbdxbm);
        } else if (dxlx.equals("3")) {
            String pbdxfb = Util.null2String(map.get("pbdxfb"));
            pbdxfb = pbdxfb + "-" + subCompanyMap.get(pbdxfb);
            map.put("pbdxfb",pbdxfb);
        }

        String bcxx = Util.null2String(map.get("bcxx"));
        String hxbz = Util.null2String(map.get("hxbz"));

        // Shift and candidate team ids are decorated whenever they are present, whatever the dxlx.
        if (!"".equals(bcxx)){
            bcxx = bcxx + "-" + classesInformationMap.get(bcxx);
            map.put("bcxx",bcxx);
        }

        if (!"".equals(hxbz)){
            hxbz = hxbz + "-" + candidateTeamMap.get(hxbz);
            map.put("hxbz",hxbz);
        }

    }

    @Override
    public Map<String, Object> queryDataTableActualUse(Map<String,Object> params) {

        // Reuses queryDataTable, so the scheduling filter runs only on the page it returns, and
        // the total is not carried into this result.
        Map<String, Object> paramMap = this.queryDataTable(params);

        Map<String,Object> resultMap = Maps.newHashMap();

        List<Map<String, Object>> dataTableList = (List<Map<String, Object>>) paramMap.get("data");

        List<Map<String,Object>> schedulingList = Lists.newArrayList();

        schedulingList = Utils.getSchedulingList(dataTableList);

        resultMap.put("data",schedulingList);

        return resultMap;
    }

    @Override
    public Map<String, Object> saveScheduleResult(Map<String,Object> params) {

        // billid is the id of a uf_jcl_kq_cqjg row. If no row matches, get(0) throws
        // IndexOutOfBoundsException, and a null bc throws on toString.
        String billid = Util.null2String(params.get("billid"));

        String sql = "select bc,rqlx,rq,ygid from uf_jcl_kq_cqjg where id=?";

        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, billid);

        Map<String,Object> dataMap = Maps.newHashMap();

        // Builds a row for a single person (dxlx 0) from the record's employee, date, date type
        // and shift, using the update approach. sfxx is derived from the shift by
        // CommonUtil.ifrestByClass.
        dataMap.put("pbtj", SchedulingApproachEnum.UPDATE.getKey());
        dataMap.put("dxlx","0");
        dataMap.put("pbdxry", dataList.get(0).get("ygid"));
        dataMap.put("bcrq", dataList.get(0).get("rq"));
        dataMap.put("rqlx", dataList.get(0).get("rqlx"));
        dataMap.put("sfxx", CommonUtil.ifrestByClass(dataList.get(0).get("bc").toString()));
        dataMap.put("sfdkpp", CheckBoxEnum.CHECKED.getKey());
        dataMap.put("bcxx", dataList.get(0).get("bc"));
        dataMap.put("pbrq", DateUtil.getCurrentDate());
        // Keeps only the text after the space in the current timestamp, which is the HH:mm part.
        dataMap.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);

        // 获取表单所在表名及modeId
        Utils.InsertFormTable("uf_pbjg",dataMap,Utils.getFormmodeIdMap());

        // Returns null, so the caller receives no result map even after a successful insert.
        return null;
    }

    /**
     * 生成排班任务
     * @param params
     * @return
     */
    @Override
    public Map<String, Object> generateSchedule(Map<String,Object> params) {

        return commandExecutor.execute(new GenerateScheduleCmd(params));

    }

    /**
     * 删除排班任务
     * @param params
     * @return
     */
    @Override
    public Map<String, Object> deleteBatchSchedule(Map<String,Object> params) {

        return commandExecutor.execute(new DeleteBatchScheduleCmd(params));

    }

}
