/*
 * Gathers an employee's business trips relevant to one analysis day and turns them into attendance
 * items and extra schedule segments. execute loads trip rows starting within a day of the analysis
 * date. It keeps full-day trips starting that day and timed trips overlapping the day's scheduled
 * span, then loads their attendance item definitions, attaching child items to items marked with
 * sffzcx. Trips with qtcc checked become item durations under alldayEvection. Each kept trip's
 * item is indexed in evectionItems, and each trip with start and end times becomes a pseudo
 * segment in evectionSchedule.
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

public class GetEvectionCmd extends AbstractCommonCommand<Map<String, Object>> {
    
    private static final Logger log = LoggerFactory.getLogger(GetEvectionCmd.class);
    
    /**
     * params must carry userId, analysisDate and scheduleResult; scheduleResult must be non-empty
     * because its first and last segments are read.
     */
    public GetEvectionCmd(Map<String, Object> params) {
        this.params = params;
    }
    
    @Override
    public BizLogContext getLogContext() {
        return null;
    }
    
    @Override
    @SuppressWarnings("Duplicates")
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        String userId = Util.null2String(params.get("userId"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
    
        // Detail rows are joined to their main record; the start-date range runs from the day
        // before through the day after, so trips starting yesterday or tomorrow can still overlap
        // today's schedule, and only rows with cxcc 0 or null under main records with jlzt 1 are
        // kept.
        String sql = "select b.ccr,b.cclx,b.ksrq,b.jsrq,b.kssj,b.jssj,b.ccsc,b.qtcc,b.btcc,b.cxcc from uf_jcl_kq_ccjl a " +
                "left join uf_jcl_kq_ccjl_dt1 b on a.id = b.mainid where b.ccr=? and b.ksrq>=? and b.ksrq<=? and " +
                "(b.cxcc=0 or b.cxcc is null) and a.jlzt=1";
        List<Map<String, Object>> evectionList = DbTools.getSqlToList(sql, userId, DateUtil.beforeDay(analysisDate, 1L),
                DateUtil.AfterDay(analysisDate, 1L));
        Map<String, Map<String, Object>> evectionItems = Maps.newHashMap();
        // The day's scheduled span runs from the first segment's start to the last segment's end,
        // both resolved against analysisDate.
        String firstKssj = Utils.getkssjTime(scheduleResult.get(0), analysisDate);
        String lastjssj = Utils.getjssjTime(scheduleResult.get(scheduleResult.size() - 1), analysisDate);
    
        Set<String> cclxSet = Sets.newHashSet();
        // Besides filtering, the predicate adds each kept trip's cclx to cclxSet, which drives the
        // item lookup below.
        List<Map<String, Object>> haveEvectionList = evectionList.stream().filter(e -> {
            String kssj = e.get("ksrq") + " " + e.get("kssj");
            String jssj = e.get("jsrq") + " " + e.get("jssj");
            // 全日出差
            if (e.get("ksrq").equals(analysisDate) && "".equals(Util.null2String(e.get("kssj")))) {
                cclxSet.add(e.get("cclx").toString());
                return true;
            }
            // 非全日出差的时间范围与排班时间有交集
            if (!"".equals(Util.null2String(e.get("kssj"))) &&
                    DateUtil.getTime(kssj).compareTo(DateUtil.getTime(lastjssj)) < 0 &&
                    DateUtil.getTime(jssj).compareTo(DateUtil.getTime(firstKssj)) > 0) {
                cclxSet.add(e.get("cclx").toString());
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        log.debug("haveEvectionList : [{}]", haveEvectionList);
        List<Map<String, Object>> resultList = Lists.newArrayList();
        List<Map<String, Object>> evectionSchedule = Lists.newArrayList();
        // The map holds the very list and map objects filled in below, so later additions show up
        // in the returned result; an early return still yields empty evectionItems and
        // evectionSchedule.
        resultMap.put("evectionList", haveEvectionList);
        resultMap.put("evectionItems", evectionItems);
        resultMap.put("evectionSchedule", evectionSchedule);
        if (cclxSet.size() == 0) {
            return resultMap;
        }
    
        // cclxSet is a set, so each trip type's item row is loaded once even when several trips
        // share that type.
        sql = "select * from uf_jcl_kq_kqxm where id in (" + String.join(",", cclxSet) + ")";
        List<Map<String, Object>> evectionItemList = DbTools.getSqlToList(sql);
    
        List<String> fatherItems = evectionItemList.stream()
                .filter(e -> Util.null2String(e.get("sffzcx")).equals(CheckBoxEnum.CHECKED.getKey()))
                .map(e -> e.get("id").toString())
                .collect(Collectors.toList());
        if (fatherItems.size() > 0) {
            // Children are items whose sjxm names one of these parent ids, excluding those with
            // xmzt '0'; each parent receives its group under sonItems, or null when no child was
            // found.
            sql = "select id keyid,mc kqxm,a.* from uf_jcl_kq_kqxm a where  (xmzt is null or  xmzt <> '0') and a.sjxm in (" + String.join(",", fatherItems) + ")";
            List<Map<String, Object>> sonItemList = DbTools.getSqlToList(sql);
            Map<String, List<Map<String, Object>>> sonGroupMap = sonItemList.stream()
                    .collect(Collectors.groupingBy(e -> e.get("sjxm").toString()));
            for (Map<String, Object> evectionItem : evectionItemList) {
                if (CheckBoxEnum.CHECKED.getKey().equals(evectionItem.get("sffzcx"))) {
                    evectionItem.put("sonItems", sonGroupMap.get(evectionItem.get("id")));
                }
            }
        }
    
        // Indexing the items by id lets each trip's cclx resolve to its definition.
        Map<String, List<Map<String, Object>>>
                collect = evectionItemList.stream().collect(Collectors.groupingBy(e -> e.get("id").toString()));
    
    
        for (Map<String, Object> evectionData : haveEvectionList) {
            Map<String, Object> evectionItem = collect.get(evectionData.get("cclx")).get(0);
            String sffzcx = Util.null2String(evectionItem.get("sffzcx"));
            // With qtcc checked, a parent item splits the day by segment type; otherwise the
            // trip's own type is credited with the first segment's edsc.
            if (CheckBoxEnum.CHECKED.getKey().equals(evectionData.get("qtcc"))) {
                if (sffzcx.equals(CheckBoxEnum.CHECKED.getKey())) {
                    // 按各班段类型的时长占比拆分到对应的子项目
                    Map<String, Object> proportionMap = Utils.getClassSegmentTimeProportion(scheduleResult, analysisDate);
                    for (Map.Entry<String, Object> entry : proportionMap.entrySet()) {
                        String bdlx = entry.getKey();
                        // proportionMap gives minutes per segment type (bdlx); each count is
                        // converted into the matching child item's unit via its hsl and hsdw, and
                        // types with no matching child are skipped.
                        int betweenTimes = Integer.valueOf(entry.getValue().toString());
                        Map<String, Object> item = CommonUtil.assembleAskForOrEvectionItem(evectionItem, bdlx);
                        if (item != null) {
                            Map<String, Object> itemMap = Maps.newHashMap();
                            itemMap.put("itemduration", Utils.getItemduration(Double.valueOf(Util.null2String(item.get("hsl"))), Util.null2String(item.get("hsdw")),
                                    betweenTimes, AccountingUnitEnum.MINUTES));
                            itemMap.put("item", item.get("keyid"));
                            resultList.add(itemMap);
                        }
                    }
                } else {
                    Map<String, Object> map = Maps.newHashMap();
                    map.put("item", evectionData.get("cclx"));
                    map.put("itemduration", scheduleResult.get(0).get("edsc"));
                    resultList.add(map);
                }
                // resultList is shared across trips, so alldayEvection accumulates the items of
                // every qtcc-checked trip, and it stays absent when no trip has qtcc checked.
                resultMap.put("alldayEvection", resultList);
            }
            evectionItems.put(evectionData.get("cclx").toString(), evectionItem);
            // A segment is built only when the trip has both a start and an end time; punch
            // requirements and grace minutes come from the item, class data and edsc come from the
            // first scheduled segment, and both punch allowances are fixed at 60.
            if (!"".equals(Util.null2String(evectionData.get("kssj"))) &&
                    !"".equals(Util.null2String(evectionData.get("jssj")))) {
                Map<String, Object> evectioneMap = new HashMap<String, Object>() {{
                    put("bcxx", scheduleResult.get(0).get("bcxx"));
                    put("bcsdxx", scheduleResult.get(0).get("bcsdxx"));
                    put("edsc", scheduleResult.get(0).get("edsc"));
                    put("bdlx", ClassSegmentTypeEnum.EVECTION.getKey());
                    put("dtkssj", evectionData.get("kssj"));
                    put("dtjssj", evectionData.get("jssj"));
                    put("ksdk", evectionItem.get("lgsbxydk"));
                    put("jsdk", evectionItem.get("fgsbxydk"));
                    put("tqdkfzs", "60");
                    put("thdkfzs", "60");
                    put("tqlghlfzs", evectionItem.get("tqlghlfzs"));
                    put("thfghlfzs", evectionItem.get("thfghlfzs"));
                }};
                // gsrq compares the trip's start date with analysisDate to give same day, earlier
                // or later; e.g. a trip starting the day before gets the YESTERDAY key.
                String ksrq = Util.null2String(evectionData.get("ksrq"));
                if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) == 0) {
                    evectioneMap.put("gsrq", ClassBelongToEnum.NOWDAY.getKey());
                } else if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) < 0) {
                    evectioneMap.put("gsrq", ClassBelongToEnum.YESTERDAY.getKey());
                } else if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) > 0) {
                    evectioneMap.put("gsrq", ClassBelongToEnum.NEXTDAY.getKey());
                }
                evectionSchedule.add(evectioneMap);
            }
        }
        return resultMap;
    }
}
