/*
 * Validates make-up clock-in requests against attendance cycles and per-item count limits. Detail
 * rows are grouped by their bdkr person, and blank rows fall back to the main-table bdkry. Each
 * group goes to getKqCycleTimeIntervalCmd, which reports whether the person has cycles, which
 * dates have no cycle (nocycleList) and which fall in closed cycles (closeList). When every date
 * sits in an open cycle, rows are split by cycle and by bdklx item. Each item's count is then
 * compared with its xzsydcs limit. The first failing group sets a message on the request manager
 * and returns "0"; "1" comes back only after every group passes.
 */
package com.engine.jucailinkq.attendance.workflow.action;

import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.workflow.service.MakeUpClockInService;
import com.engine.jucailinkq.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.RequestInfo;

public class MakeUpClockInAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(MakeUpClockInAction.class);

    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        String requestid = requestInfo.getRequestid();
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
        // bdkry is only the default person, used for detail rows whose own bdkr is blank.
        String userId = mainTableData.get("bdkry");

        // An empty or missing detail table fails at once, before any service call is made.
        if(detailTableData == null || detailTableData.size() == 0){
            log.error("明细表没有数据！");
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent("明细表没有数据！");
            return "0";
        }
        // Util.null2String maps a missing bdkr to "", so all such rows share the empty-string key
        // that is resolved to bdkry just below.
        Map<String, List<Map<String, String>>> detailGroupMap = detailTableData.stream().collect(Collectors.groupingBy(item -> Util.null2String(item.get("bdkr"))));
        for(Map.Entry<String, List<Map<String, String>>> tableEntry: detailGroupMap.entrySet()) {
            List<Map<String, String>> detailGroupByUserList = tableEntry.getValue();

            Map<String, Object> params = Maps.newHashMap();
            if("".equals(tableEntry.getKey())) {
                params.put("userId", userId);
            } else {
                params.put("userId", tableEntry.getKey());
            }
            params.put("submitDate", DateUtil.getCurrentDate());
            // submitStr names the key in each submitted row that holds the date to check, here
            // bdkrq.
            params.put("submitStr", "bdkrq");
            params.put("submitDataList", detailGroupByUserList);
            // The casts below expect the service to fill closeList, nocycleList, dataList and
            // status; they sit outside the try block, so a failure there propagates out of
            // execute.
            Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);

            List<Map<String, Object>> closeList = (List<Map<String, Object>>) dataMap.get("closeList");
            List<String> nocycleList = (List<String>) dataMap.get("nocycleList");
            List<Map<String, Object>> dateList = (List<Map<String, Object>>) dataMap.get("dataList");
            boolean status = (boolean) dataMap.get("status");
            // A false status rejects the whole request on the first group that has it, even if
            // other groups would pass.
            if(!status) {
                log.error("该人员没有考勤周期");
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent("该人员没有考勤周期！");
                return "0";
            }
            // The limit check runs only when no date is unassigned or in a closed cycle; otherwise
            // the else branch builds the rejection message.
            if (closeList.size() <= 0 && nocycleList.size() <= 0) {
                try {
                    // 按考勤周期拆分明细表数据
                    Map<String, List<Map<String, String>>> dataGroupByCycle = Maps.newHashMap();
                    // For each cycle in dataList, rows whose bdkrq lies in [startDate, endDate]
                    // are collected; both comparisons allow equality, so a row dated exactly on a
                    // boundary is included.
                    for(int i=0; i<dateList.size(); i++) {
                        String startDate = Util.null2String(dateList.get(i).get("startDate"));
                        String endDate = Util.null2String(dateList.get(i).get("endDate"));
                        List<Map<String, String>> datas = Lists.newArrayList();
                        for(Map<String, String> detailTable: detailGroupByUserList) {
                            String bdkrq = detailTable.get("bdkrq");
                            if(DateUtil.getTime(startDate).compareTo(DateUtil.getTime(bdkrq)) <= 0 && DateUtil.getTime(endDate).compareTo(DateUtil.getTime(bdkrq)) >= 0) {
                                datas.add(detailTable);
                            }
                        }
                        // Cycles with no matching rows are dropped, so every entry below has at
                        // least one row. The key joins start and end with a comma and is split
                        // back apart in the next loop.
                        if(datas.size() > 0) {
                            dataGroupByCycle.put(startDate + "," + endDate, datas);
                        }
                    }

                    for(Map.Entry<String, List<Map<String, String>>> detailentry: dataGroupByCycle.entrySet()) {
                        List<Map<String, String>> details = detailentry.getValue();
                        String startDate = detailentry.getKey().split(",")[0];
                        String endDate = detailentry.getKey().split(",")[1];
                        // Collectors.groupingBy rejects null keys, so a row without bdklx throws
                        // and ends in the generic error message of the catch block.
                        Map<String, List<Map<String, String>>> dataGroupByBdlx = details.stream().collect(Collectors.groupingBy(item -> item.get("bdklx")));
                        String bdklxs = "";
                        List<String> bdklxList = Lists.newArrayList();
                        // One placeholder is built per distinct bdklx; for three item types the
                        // list becomes "?,?,?" after the trailing comma is trimmed. The trim is
                        // safe because each cycle entry has at least one row.
                        for(Map.Entry<String, List<Map<String, String>>> entry: dataGroupByBdlx.entrySet()) {
                            String bdklx = entry.getKey();
                            bdklxList.add(bdklx);
                            bdklxs += "?,";
                        }
                        bdklxs = bdklxs.substring(0, bdklxs.length() - 1);
                        String sql = "select id,kqzqnxzsycs,ygbcycb,xzsydcs,hbjrdkqxm from uf_jcl_kq_kqxm where id in (" + bdklxs + ")";
                        List<Map<String, Object>> items = DbTools.getSqlToList(sql, bdklxList.toArray(new String[0]));
                        // Item rows are keyed by their id as a string so they can be matched
                        // against the bdklx keys of the detail rows.
                        Map<String, List<Map<String, Object>>> itemsGroupById = items.stream().collect(Collectors.groupingBy(item -> Util.null2String(item.get("id"))));
                        for(Map.Entry<String, List<Map<String, String>>> entry: dataGroupByBdlx.entrySet()){
                            String bdklx = entry.getKey();
                            List<Map<String, String>> detailDatas = entry.getValue();
                            List<Map<String, Object>> item = itemsGroupById.get(bdklx);
                            //  考勤项目未设补打卡次数上限的不校验
                            if (item == null || "".equals(Util.null2String(item.get(0).get("xzsydcs")))) {
                                continue;
                            }
                            //  考勤项目允许的补打卡次数上限
                            int maxclockTimes = Integer.valueOf(item.get(0).get("xzsydcs").toString());
                            //  获取明细表中补打卡次数
                            int clockTimes = detailDatas.size();
                            //  加上合并计入的考勤项目在明细表中的补打卡次数
                            String hbjrdkqxm = Util.null2String(item.get(0).get("hbjrdkqxm"));
                            // Rows of the merged item named by hbjrdkqxm in the same cycle also
                            // count toward this item's limit. Example: limit 3, two rows of this
                            // item, one row of the merged item and one stored record in the cycle
                            // give 4 > 3, so the request is rejected.
                            List<Map<String, String>> list = dataGroupByBdlx.get(hbjrdkqxm);
                            if(list != null && list.size() > 0) {
                                clockTimes += list.size();
                            }

                            sql = "select bdkry,dkrq from uf_jcl_kq_bdkjl where bdkry=? and bdklx=?";
                            // Stored records are fetched for the person and item without a date
                            // filter and narrowed to the cycle in memory next; a null dkrq would
                            // throw in that filter.
                            List<Map<String, Object>> existsList = DbTools.getSqlToList(sql, params.get("userId"), bdklx);
                            log.debug("existsList : [{}]", existsList);
                            //  筛选该考勤周期内已有的补打卡记录
                            existsList = existsList.stream().filter(item2 -> DateUtil.getTime(startDate).compareTo(DateUtil.getTime(item2.get("dkrq").toString())) <= 0 && DateUtil.getTime(endDate).compareTo(DateUtil.getTime(item2.get("dkrq").toString())) >= 0).collect(Collectors.toList());
                            clockTimes += existsList.size();

                            log.debug("clockTimes : [{}],maxclockTimes : [{}]", clockTimes, maxclockTimes);
                            // The comparison is strict, so a count exactly equal to the limit
                            // still passes.
                            if (clockTimes > maxclockTimes) {
                                log.error("考勤项目已达到补打卡上限");
                                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                                requestInfo.getRequestManager().setMessagecontent("考勤项目已达到补打卡上限！");
                                return "0";
                            }
                        }
                    }
                } catch (Exception ex) {
                    log.error("exception : [{}]", ex);
                    requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                    requestInfo.getRequestManager().setMessagecontent("补打卡次数校验出错，请联系管理员！");
                    return "0";
                }
            } else {
                // The message can hold both parts: the unassigned dates first, then the rq values
                // of the closed-cycle entries, each list joined by commas.
                String message = "";
                if (nocycleList.size() > 0) {
                    message += String.join(",", nocycleList) + "未找对对应的考勤周期；";
                }
                if (closeList.size() > 0) {
                    List<String> list = closeList.stream().map(m -> m.get("rq").toString()).collect(Collectors.toList());
                    message += String.join(",", list) + "对应的考勤周期的考勤周期已关账";
                }
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent(message);
                return "0";
            }
        }
        return "1";
    }
}
