/*
 * Builds, reads and exports per-employee attendance summaries for a date range.
 * addAttendanceSummary first recreates the union view through refreshViewAttendanceDaily, because
 * per-item totals are read from that view. It then aggregates daily results per employee, deletes
 * summaries for the same range and user filter, and inserts one row per employee.
 * getCqSummaryReport reads those rows back with lastname and item names, exportCqSummaryReport
 * turns that report into an xlsx download, and getUserCondition supplies the same optional ygid
 * filter to every query.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.AttendanceSummaryService;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.engine.jucailinkq.common.util.excel.ExcelUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 出勤汇总：按人员汇总期间内的出勤结果(uf_jcl_kq_cqjg)，记录到出勤汇总(uf_jcl_kq_cqhz)
 */
public class AttendanceSummaryServiceImpl extends Service implements AttendanceSummaryService {
    private static final Logger log = LoggerFactory.getLogger(AttendanceSummaryServiceImpl.class);

    /**
     * View with one row per daily result and item slot, rebuilt by refreshViewAttendanceDaily.
     */
    private static final String VIEW_NAME = "uf_jcl_kq_cqjg_view";

    @Override
    public Map<String, Object> addAttendanceSummary(Map<String, Object> params) {
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        String userCondition = getUserCondition(params);
        // Must run before the item query below, which reads VIEW_NAME.
        refreshViewAttendanceDaily();
        //出勤天数(非休息日)、异常天数、出勤时长
        String sql = "select ygid,max(szjg) szjg,sum(case when sfxx='1' then 0 else 1 end) cqts,sum(case when cqzt='1' then 1 else 0 end) ycts,sum(cqsc) cqsc" +
                " from uf_jcl_kq_cqjg where rq>=? and rq<=?" + userCondition + " group by ygid";
        // Per employee: cqts counts days whose sfxx is not '1' (null included), ycts counts days
        // with cqzt '1', cqsc is summed, and szjg takes the maximum value.
        List<Map<String, Object>> summaryList = DbTools.getSqlToList(sql, startDate, endDate);
        //各项目时长合计
        sql = "select ygid,xm,sum(sc) sc from " + VIEW_NAME + " where rq>=? and rq<=? and xm is not null" + userCondition + " group by ygid,xm order by ygid,xm";
        // Item totals are grouped by employee id; the ORDER BY keeps each group sorted by xm,
        // which decides which item lands in slot 1.
        Map<String, List<Map<String, Object>>> itemMap = DbTools.getSqlToList(sql, startDate, endDate).stream()
                .collect(Collectors.groupingBy(e -> Util.null2String(e.get("ygid"))));

        // Only rows with exactly this ksrq/jsrq pair and user filter are deleted, so rerunning a
        // range replaces its rows rather than duplicating them, and summaries for other ranges
        // stay untouched.
        DbTools.update("delete from uf_jcl_kq_cqhz where ksrq=? and jsrq=?" + userCondition, startDate, endDate);
        Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
        for (Map<String, Object> summary : summaryList) {
            Map<String, Object> dataMap = Maps.newLinkedHashMap();
            dataMap.put("ygid", summary.get("ygid"));
            dataMap.put("szjg", summary.get("szjg"));
            dataMap.put("ksrq", startDate);
            dataMap.put("jsrq", endDate);
            dataMap.put("cqts", summary.get("cqts"));
            dataMap.put("ycts", summary.get("ycts"));
            dataMap.put("cqsc", summary.get("cqsc"));
            List<Map<String, Object>> items = itemMap.getOrDefault(Util.null2String(summary.get("ygid")), Lists.newArrayList());
            // Only eight item slots exist: an employee with three items fills xm1–xm3 and gets
            // null in xm4–xm8, and items beyond the eighth are dropped.
            for (int i = 1; i <= 8; i++) {
                dataMap.put("xm" + i, i <= items.size() ? items.get(i - 1).get("xm") : null);
                dataMap.put("sc" + i, i <= items.size() ? items.get(i - 1).get("sc") : null);
            }
            Utils.InsertFormTable("uf_jcl_kq_cqhz", dataMap, formmodeIdMap);
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        // total is the number of employee rows inserted.
        resultMap.put("total", summaryList.size());
        return resultMap;
    }

    @Override
    public Map<String, Object> getCqSummaryReport(Map<String, Object> params) {
        String sql = "select a.*,b.lastname from uf_jcl_kq_cqhz a left join hrmresource b on a.ygid=b.id where a.ksrq=? and a.jsrq=?"
                + getUserCondition(params) + " order by a.ygid";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, Util.null2String(params.get("startDate")), Util.null2String(params.get("endDate")));
        Map<String, String> itemNames = CommonUtil.kqxmIdToNameInfo();
        for (Map<String, Object> data : dataList) {
            for (int i = 1; i <= 8; i++) {
                // Item ids with no known name give a null xmmcN.
                data.put("xmmc" + i, itemNames.get(Util.null2String(data.get("xm" + i))));
            }
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("data", dataList);
        resultMap.put("total", dataList.size());
        return resultMap;
    }

    @Override
    public Map<String, Object> getCqSummarySearchCondition(Map<String, Object> params) {
        //查询条件：期间(日期)、人员(多人力资源)
        List<Map<String, Object>> conditions = Lists.newArrayList();
        // Start and end dates are flagged mandatory with ismand "1"; the people picker is optional
        // with "0".
        conditions.add(getCondition("startDate", "开始日期", "2", "1"));
        conditions.add(getCondition("endDate", "结束日期", "2", "1"));
        conditions.add(getCondition("userIds", "人员", "17", "0"));
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("data", conditions);
        return resultMap;
    }

    private Map<String, Object> getCondition(String fieldname, String showName, String type, String ismand) {
        Map<String, Object> condition = Maps.newLinkedHashMap();
        condition.put("fieldname", fieldname);
        condition.put("showName", showName);
        condition.put("fieldhtmltype", "3");
        condition.put("type", type);
        condition.put("ismand", ismand);
        return condition;
    }

    @Override
    public Map<String, Object> exportCqSummaryReport(Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) {
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) getCqSummaryReport(params).get("data");
        //表头：固定列 + 出现过的项目
        Map<String, String> itemColumns = Maps.newLinkedHashMap();
        // Columns are the distinct item ids seen in any row, in first-seen order; if one id
        // carries different names, the last name read becomes the header.
        for (Map<String, Object> data : dataList) {
            for (int i = 1; i <= 8; i++) {
                if (!"".equals(Util.null2String(data.get("xm" + i)))) {
                    itemColumns.put(Util.null2String(data.get("xm" + i)), Util.null2String(data.get("xmmc" + i)));
                }
            }
        }
        List<List<Object>> rows = Lists.newArrayList();
        List<Object> header = Lists.newArrayList("姓名", "开始日期", "结束日期", "出勤天数", "异常天数", "出勤时长");
        header.addAll(itemColumns.values());
        rows.add(header);
        for (Map<String, Object> data : dataList) {
            List<Object> row = Lists.newArrayList(data.get("lastname"), data.get("ksrq"), data.get("jsrq"), data.get("cqts"), data.get("ycts"), data.get("cqsc"));
            for (String item : itemColumns.keySet()) {
                Object sc = null;
                // An employee without that item leaves the cell null; if an id sits in two slots,
                // the later slot's sc wins.
                for (int i = 1; i <= 8; i++) {
                    if (item.equals(Util.null2String(data.get("xm" + i)))) {
                        sc = data.get("sc" + i);
                    }
                }
                row.add(sc);
            }
            rows.add(row);
        }
        XSSFWorkbook workbook = ExcelUtil.genWorkbookV2(rows, "出勤汇总", "出勤汇总" + params.get("startDate") + "~" + params.get("endDate"), header.size());
        Map<String, Object> resultMap = Maps.newHashMap();
        // try-with-resources closes the response stream, and a failure while writing is logged and
        // reported as result false rather than thrown.
        try (OutputStream os = response.getOutputStream()) {
            response.setContentType("application/octet-stream");
            response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode("出勤汇总.xlsx", "UTF-8"));
            workbook.write(os);
            os.flush();
            resultMap.put("result", true);
        } catch (Exception e) {
            log.error("exportCqSummaryReport fail: [{}]", e);
            resultMap.put("result", false);
        }
        return resultMap;
    }

    /**
     * 每日出勤视图：出勤结果按项目展开，每个项目一行
     */
    @Override
    public Map<String, Object> refreshViewAttendanceDaily() {
        List<String> selects = Lists.newArrayList();
        for (int i = 1; i <= 8; i++) {
            // Each select maps slot N onto the common xm and sc columns, so union all yields eight
            // view rows per daily record; empty slots have a null xm, which addAttendanceSummary
            // filters out.
            selects.add("select id,ygid,szjg,rq,bc,rqlx,cqzt,sfxx,cqsc,xm" + i + " xm,sc" + i + " sc from uf_jcl_kq_cqjg");
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("result", DbTools.update("create or replace view " + VIEW_NAME + " as " + String.join(" union all ", selects)));
        return resultMap;
    }

    private String getUserCondition(Map<String, Object> params) {
        //人员id拼入SQL,只保留数字和逗号
        String userIds = Util.null2String(params.get("userIds")).replaceAll("[^0-9,]", "");
        return "".equals(userIds) ? "" : " and ygid in (" + userIds + ")";
    }
}
