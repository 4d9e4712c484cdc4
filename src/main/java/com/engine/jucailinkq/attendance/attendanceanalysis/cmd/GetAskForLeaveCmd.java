/*
 * Gathers the approved leave records that touch one user's schedule on an analysis date and shapes
 * them for later attendance steps. execute loads leave detail rows around the date and keeps those
 * that matter for the day. It then loads their leave items, attaching active child items to parent
 * items. It returns the kept rows, the items keyed by leave type, any whole-day duration entries
 * under alldayVaction, and synthetic ASK_FOR_LEAVE segments for leaves with explicit times.
 * scheduleResult must be non-empty, since the start of its first row and the end of its last row
 * bound the day.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassBelongToEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class GetAskForLeaveCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetAskForLeaveCmd.class);

    public GetAskForLeaveCmd(Map<String, Object> params) {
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
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");


        // Reads detail rows of approved requests (jlzt = 1) whose cxqj is 0 or null, with start
        // dates from the day before to the day after the analysis date, so leaves crossing
        // midnight are also fetched.
        String sql = "select b.qjry,b.jqlx,b.ksrq,b.kssj,b.jsrq,b.jssj,b.qjsc,b.qtj,b.btj from uf_jcl_kq_qjjl a"
                + " left join uf_jcl_kq_qjjl_dt1 b on a.id = b.mainid where b.qjry=? and b.ksrq>=? and b.ksrq<=? and (b.cxqj = 0 or b.cxqj is null) and a.jlzt = 1";//审批已通过，表格是否带撤销
        List<Map<String, Object>> askForLeaveList = DbTools.getSqlToList(sql, userId, DateUtil.beforeDay(analysisDate, 1), DateUtil.AfterDay(analysisDate, 1));

        Map<String, Map<String, Object>> askForLeaveItems = Maps.newHashMap();
        String firstKssj = Utils.getkssjTime(scheduleResult.get(0), analysisDate);
        String lastjssj = Utils.getjssjTime(scheduleResult.get(scheduleResult.size() - 1), analysisDate);
        Set<String> jqlxSet = Sets.newHashSet();
        // Keeps a row if it starts on the analysis date with no start time, or if its timed span
        // strictly overlaps the window from the first segment's start to the last segment's end. A
        // leave ending exactly at the first start is dropped. Each kept row's jqlx is collected
        // for the item lookup.
        List<Map<String, Object>> haveAskForLeaveList = askForLeaveList.stream().filter(e -> {
            String kssj = e.get("ksrq") + " " + e.get("kssj");
            String jssj = e.get("jsrq") + " " + e.get("jssj");
            if (e.get("ksrq").equals(analysisDate) && "".equals(Util.null2String(e.get("kssj")))) {
                jqlxSet.add(e.get("jqlx").toString());
                return true;
            }
            if (!"".equals(Util.null2String(e.get("kssj"))) && DateUtil.getTime(kssj).compareTo(DateUtil.getTime(lastjssj)) < 0 && DateUtil.getTime(jssj).compareTo(DateUtil.getTime(firstKssj)) > 0) {
                jqlxSet.add(e.get("jqlx").toString());
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        log.debug("haveAskForLeaveList : [{}]", haveAskForLeaveList);
        List<Map<String, Object>> resultList = Lists.newArrayList();//无上下班时间的，扣除假期属性，时长别处需要
        List<Map<String, Object>> askForLeaveSchedule = Lists.newArrayList();
        // The result maps are put in before they are filled, so later additions to
        // askForLeaveItems and askForLeaveSchedule show up in the returned map. On the early
        // return below, both stay empty.
        resultMap.put("askForLeaveList", haveAskForLeaveList);
        resultMap.put("askForLeaveItems", askForLeaveItems);
        resultMap.put("askForLeaveSchedule", askForLeaveSchedule);
        if (jqlxSet.size() == 0) {
            return resultMap;
        }
        sql = "select * from uf_jcl_kq_kqxm where id in (" + String.join(",", jqlxSet) + ")";
        List<Map<String, Object>> askForLeaveItemList = DbTools.getSqlToList(sql);

        // Items with sffzcx checked are parents. Their children with xmzt empty or not '0' are
        // loaded, grouped by the parent id in sjxm, and attached as sonItems.
        List<String> fatherItems = askForLeaveItemList.stream().filter(e -> Util.null2String(e.get("sffzcx")).equals(CheckBoxEnum.CHECKED.getKey())).map(e -> e.get("id").toString()).collect(Collectors.toList());
        if (fatherItems.size() > 0) {
            sql = "select id keyid,mc kqxm,a.* from uf_jcl_kq_kqxm a where  (xmzt is null or  xmzt <> '0') and a.sjxm in (" + String.join(",", fatherItems) + ")";
            List<Map<String, Object>> sonItemList = DbTools.getSqlToList(sql);
            Map<String, List<Map<String, Object>>> sonGroupMap = sonItemList.stream().collect(Collectors.groupingBy(e -> e.get("sjxm").toString()));
            for (Map<String, Object> attendanceItem : askForLeaveItemList) {
                if (CheckBoxEnum.CHECKED.getKey().equals(attendanceItem.get("sffzcx"))) {
                    attendanceItem.put("sonItems", sonGroupMap.get(attendanceItem.get("id")));
                }
            }
        }
        // Indexes items by id so each kept leave can fetch its item; this relies on every jqlx
        // having found a row.
        Map<String, List<Map<String, Object>>> collect = askForLeaveItemList.stream().collect(Collectors.groupingBy(e -> e.get("id").toString()));
        for (Map<String, Object> askForLeaveData : haveAskForLeaveList) {
            Map<String, Object> askForLeaveItem = collect.get(askForLeaveData.get("jqlx")).get(0);
            String sffzcx = Util.null2String(askForLeaveItem.get("sffzcx"));
            // A leave flagged qtj counts for the whole day. A parent item splits the day by
            // segment type through Utils.getClassSegmentTimeProportion, and each type with a
            // matching child item gets its minutes converted by that child's hsl and hsdw. Any
            // other item simply takes the rated edsc as its duration.
            if (CheckBoxEnum.CHECKED.getKey().equals(askForLeaveData.get("qtj"))) {//是否缺上下时间
                if (sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {//是否父子请假
                    Map<String, Object> proportionMap = Utils.getClassSegmentTimeProportion(scheduleResult, analysisDate);
                    for (Map.Entry<String, Object> entry : proportionMap.entrySet()) {
                        String bdlx = entry.getKey();
                        int betweenTimes = Integer.valueOf(entry.getValue().toString());
                        Map<String, Object> item = CommonUtil.assembleAskForOrEvectionItem(askForLeaveItem, bdlx);
                        if (item != null) {
                            Map<String, Object> itemMap = Maps.newHashMap();
                            itemMap.put("itemduration", Utils.getItemduration(Double.valueOf(Util.null2String(item.get("hsl"))), Util.null2String(item.get("hsdw")), betweenTimes, AccountingUnitEnum.MINUTES));
                            itemMap.put("item", item.get("keyid"));
                            resultList.add(itemMap);
                        }
                    }
                } else {
                    Map<String, Object> map = Maps.newHashMap();
                    map.put("item", askForLeaveData.get("jqlx"));
                    map.put("itemduration", scheduleResult.get(0).get("edsc"));
                    resultList.add(map);
                }

                // alldayVaction is set to the same list on each pass, so it ends up holding the
                // entries from all whole-day leaves.
                resultMap.put("alldayVaction", resultList);
            }
            // Items are keyed by jqlx, the same shape that removeAskForLeave in
            // ComputeAttendanceDurationCmd looks up.
            askForLeaveItems.put(askForLeaveData.get("jqlx").toString(), askForLeaveItem);

            // A leave with both times becomes a pseudo schedule segment of type ASK_FOR_LEAVE. It
            // copies bcxx, bcsdxx and edsc from the first schedule row and takes ksdk and jsdk
            // from the item's lgsbxydk and fgsbxydk. tqdkfzs and thdkfzs are fixed at 60.
            if (!"".equals(Util.null2String(askForLeaveData.get("kssj"))) && !"".equals(Util.null2String(askForLeaveData.get("jssj")))) {
                Map<String, Object> askForLeaveMap = new HashMap<String, Object>() {
                    {
                        put("bcxx", scheduleResult.get(0).get("bcxx"));
                        put("bcsdxx", scheduleResult.get(0).get("bcsdxx"));
                        put("edsc", scheduleResult.get(0).get("edsc"));
                        put("bdlx", ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey());//请假
                        put("dtkssj", askForLeaveData.get("kssj"));
                        put("dtjssj", askForLeaveData.get("jssj"));
                        put("ksdk", askForLeaveItem.get("lgsbxydk"));
                        put("jsdk", askForLeaveItem.get("fgsbxydk"));
                        put("tqdkfzs", "60");
                        put("thdkfzs", "60");
                        put("tqlghlfzs", askForLeaveItem.get("tqlghlfzs"));//弹性减常规合理准时分钟
                        put("thfghlfzs", askForLeaveItem.get("thfghlfzs"));//弹性加常规合理准时分钟
                    }
                };

                String ksrq = Util.null2String(askForLeaveData.get("ksrq"));
                // gsrq marks which day the segment belongs to by comparing its start date with the
                // analysis date: the same day gives NOWDAY, an earlier date YESTERDAY, a later one
                // NEXTDAY.
                if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) == 0) {//谁的班次
                    askForLeaveMap.put("gsrq", ClassBelongToEnum.NOWDAY.getKey());
                } else if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) < 0) {
                    askForLeaveMap.put("gsrq", ClassBelongToEnum.YESTERDAY.getKey());
                } else if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) > 0) {
                    askForLeaveMap.put("gsrq", ClassBelongToEnum.NEXTDAY.getKey());
                }
                askForLeaveSchedule.add(askForLeaveMap);
            }
        }
        return resultMap;
    }
}
