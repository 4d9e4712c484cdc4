/*
 * Checks the date field of each submitted row against the attendance cycles configured for the
 * user. It resolves the user's cycle setting, derives each cycle's end date, and sorts each date
 * into nocycleList when no cycle covers it, or into closeList when its cycle is closed. The start
 * and end of each covering cycle are collected once in dataList. Closure comes from the cycle's
 * own status and closing time, overridden by the first detail row whose special department is the
 * user's department or an ancestor. status is false, with every list empty, when no cycle setting
 * applies.
 */
package com.engine.jucailinkq.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

/**
 * 考勤周期校验：提交的日期是否有对应的考勤周期、考勤周期是否已关账
 */
public class GetKqCycleTimeIntervalCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetKqCycleTimeIntervalCmd.class);

    public GetKqCycleTimeIntervalCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        String userId = Util.null2String(params.get("userId"));
        String submitDate = Util.null2String(params.get("submitDate"));
        String submitStr = Util.null2String(params.get("submitStr"));
        List<Map<String, ?>> submitDataList = (List<Map<String, ?>>) params.get("submitDataList");

        List<Map<String, Object>> closeList = Lists.newArrayList();
        List<String> nocycleList = Lists.newArrayList();
        List<Map<String, Object>> dataList = Lists.newArrayList();
        // The lists are placed in the result before they are filled, so the returned map sees
        // every later addition.
        resultMap.put("closeList", closeList);
        resultMap.put("nocycleList", nocycleList);
        resultMap.put("dataList", dataList);

        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_kqzqmc");
        Set<String> attendanceSetIdsSets = CommonUtil.getDataIds(userId, modeId, null, null);
        log.debug("attendanceSetIdsSets : {}", attendanceSetIdsSets);
        // No applicable cycle setting means no cycle can be checked; the caller gets status false
        // and empty lists.
        if (attendanceSetIdsSets.size() == 0) {
            resultMap.put("status", false);
            return resultMap;
        }
        resultMap.put("status", true);

        //得到部门及上级部门集合
        Map<String, Object> departMentMap = DbTools.getSqlToMap("select id,departmentid from hrmresource where id =?", userId);
        String deptid = Util.null2String(departMentMap.get("departmentid"));
        String pdeptids = deptid;
        try {
            // The ancestor ids are appended to the user's own department id; if the lookup throws,
            // only the user's own department is matched.
            pdeptids = deptid + DepartmentComInfo.getAllParentDepartId(deptid, "");
        } catch (Exception e) {
            log.error("catch error :{}", e);
        }

        //考勤周期按开始日期排序，结束日期为下一周期开始日期的前一天，至多一个月（周期按年月维护）
        String sql = "select id,nd,yf,zt,ksrq,gzrq,gzsj from uf_jcl_kq_kqzq where mc=? order by ksrq";
        // Only the first element of the id set is queried, so when several settings apply, just
        // one decides.
        List<Map<String, Object>> cycleList = DbTools.getSqlToList(sql, attendanceSetIdsSets.toArray()[0]);
        for (int i = 0; i < cycleList.size(); i++) {
            String ksrq = Util.null2String(cycleList.get(i).get("ksrq"));
            // A cycle ends one month minus a day after its start, unless the next cycle starts
            // earlier: a cycle starting on the 26th, followed by one starting on the 21st of the
            // next month, ends on the 20th.
            String endDate = LocalDate.parse(ksrq).plusMonths(1).minusDays(1).toString();
            String nextEnd = i + 1 < cycleList.size() ? DateUtil.beforeDay(Util.null2String(cycleList.get(i + 1).get("ksrq")), 1) : endDate;
            // The string comparison orders correctly only because the dates are in yyyy-MM-dd
            // form; the last cycle always uses the one-month end.
            cycleList.get(i).put("jsrq", nextEnd.compareTo(endDate) < 0 ? nextEnd : endDate);
        }

        for (Map<String, ?> submitData : submitDataList) {
            String rq = Util.null2String(submitData.get(submitStr));
            // Empty dates, and dates already placed in a list, are skipped; dates in open cycles
            // are not recorded and are checked again if they repeat.
            if ("".equals(rq) || nocycleList.contains(rq) || closeList.stream().anyMatch(e -> rq.equals(e.get("rq")))) {
                continue;
            }
            // Picks the first cycle whose inclusive start-to-end range contains the date, compared
            // as text, so rq must use the same yyyy-MM-dd form.
            Map<String, Object> cycle = cycleList.stream()
                    .filter(e -> rq.compareTo(e.get("ksrq").toString()) >= 0 && rq.compareTo(e.get("jsrq").toString()) <= 0)
                    .findFirst().orElse(null);
            if (cycle == null) {
                nocycleList.add(rq);
                continue;
            }
            // Each covering cycle is added once, keyed by its start date.
            if (dataList.stream().noneMatch(e -> cycle.get("ksrq").equals(e.get("startDate")))) {
                Map<String, Object> dateMap = Maps.newHashMap();
                dateMap.put("startDate", cycle.get("ksrq"));
                dateMap.put("endDate", cycle.get("jsrq"));
                dataList.add(dateMap);
            }
            //特殊部门按明细的关账设置
            String zt = Util.null2String(cycle.get("zt"));
            String gzrq = Util.null2String(cycle.get("gzrq"));
            String gzsj = Util.null2String(cycle.get("gzsj"));
            List<Map<String, Object>> detailList = DbTools.getSqlToList("select zt,tsbm,gzrq,gzsj from uf_jcl_kq_kqzq_dt1 where mainid=?", cycle.get("id"));
            for (Map<String, Object> detail : detailList) {
                String tsbm = Util.null2String(detail.get("tsbm"));
                // The first detail row whose special department matches the user's department
                // chain supplies status, closing date and closing time in place of the main row's
                // values.
                if (!"".equals(tsbm) && CommonUtil.ifContainStr(pdeptids, tsbm, ",")) {
                    zt = Util.null2String(detail.get("zt"));
                    gzrq = Util.null2String(detail.get("gzrq"));
                    gzsj = Util.null2String(detail.get("gzsj"));
                    break;
                }
            }
            // Status "1" closes the cycle outright; otherwise a closing date closes it once the
            // closing time, defaulting to 00:00, is before submitDate.
            boolean closed = "1".equals(zt);
            if (!closed && !"".equals(gzrq)) {
                String gzTime = gzrq + " " + ("".equals(gzsj) ? "00:00" : gzsj);
                closed = DateUtil.getTime(gzTime).compareTo(DateUtil.getTime(submitDate)) < 0;
            }
            if (closed) {
                Map<String, Object> closeMap = Maps.newHashMap();
                closeMap.put("rq", rq);
                closeList.add(closeMap);
            }
        }
        log.debug("closeList : {}, nocycleList : {}, dataList : {}", closeList, nocycleList, dataList);
        return resultMap;
    }
}
