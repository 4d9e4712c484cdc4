/*
 * Builds shift records for a rule whose cycle counts days. The position in the cycle is found from
 * PersongroupCommonUtil.getBetweenDays, and each date from executeDate onward is matched to the
 * detail rows whose ksts..jsts range covers that position. The calendar's rqlx and the rule's
 * jjrcl, gxrcl and gbbc settings then decide whether a date is kept, forced to rest or given a
 * fallback shift. The collected records are written for the rule's organization targets, and then
 * expired data is removed.
 */
package com.engine.jucailinkq.attendance.component.persongroup.job.scheduling.tactics;

import com.engine.jucailinkq.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.SchedulingApproachEnum;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class DayRegularScheduling implements RegularScheduling {
    private static final Logger log = LoggerFactory.getLogger(DayRegularScheduling.class);

    @Override
    public boolean support(int cycleType) {
        // Only cycle type 0 is handled here.
        if (cycleType == 0){
            return true;
        }
        return false;
    }

    @Override
    public void compute(Map<String, Object> data) {

        /*
         * 日 执行逻辑
         * */
        String id = Util.null2String(data.get("id"));
        String modeId = Util.null2String(data.get("modeId"));
        String formmodeid = Util.null2String(data.get("formmodeid"));
        // The job copies its day field into the row, so a null or non-numeric value throws here
        // and the job logs it.
        int day =  Integer.valueOf(Util.null2String(data.get("day")));
        String qyrl = Util.null2String(data.get("qyrl"));
        String jjrcl = Util.null2String(data.get("jjrcl"));
        String gxrcl = Util.null2String(data.get("gxrcl"));
        String edate = Util.null2String(data.get("edate"));
        String executeDate = DateUtil.getCurrentDate();
        String pbfs = Util.null2String(data.get("pbfs"));
        String gbbc = Util.null2String(data.get("gbbc"));
        String gbbcIfRest = CommonUtil.ifrestByClass(gbbc);
        // The row's executeDate replaces the current date read above, so all dates count from the
        // job's execution date.
        executeDate = Util.null2String(data.get("executeDate"));

        String sql = "select a.ksts,a.jsts,a.hxbz,a.bcmc,b.sfxx,b.bcsdxx from uf_jcl_kq_glpb_dt1 a left join uf_jcl_kq_bcxx b on a.bcmc=b.id where a.mainid=?";
        List<Map<String, Object>> detailDataList = DbTools.getSqlToList(sql, id);
        // A rule with no detail rows inserts nothing and also skips deleteExpireData.
        if (detailDataList.size() == 0){
            return;
        }
        sql = "select dx,dxlx,aqjb from uf_jcl_syzz where modeid=? and dataid=?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, modeId , id);
        //日历按年份(nd)分组
        sql = "select rlmc,nd,rq,rqlx from uf_jcl_kq_rlxx where rlmc=?";
        List<Map<String, Object>> calendarList = DbTools.getSqlToList(sql, qyrl);
        // Calendar rows are keyed by the year text in nd, which is matched later against the year
        // part of each bcrq.
        Map<String, List<Map<String, Object>>> detailDataGroupingByYear = calendarList.stream().collect(Collectors.groupingBy(e-> e.get("nd").toString()));

        // The cycle length is the jsts of the last detail row as the query returns it, so that row
        // must hold the largest end day.
        int circulateDays = Integer.valueOf(detailDataList.get(detailDataList.size() -1).get("jsts").toString());
        //第n循环日
        int betweenDays = PersongroupCommonUtil.getBetweenDays(data);
        // Turns the day gap into a 1-based cycle position: with a 7-day cycle and a gap of 10, 10
        // % 7 + 1 gives position 4.
        int leaveDay = betweenDays%circulateDays + 1;

        int count = 0;
        List<Map<String, Object>> insertDataList = Lists.newArrayList();
        while (count < day){
            // Wraps back to the first day once the position passes the cycle length.
            if (circulateDays < leaveDay ) {
                leaveDay = 1;
            }
            String  bcrq = DateUtil.AfterDay(executeDate, count);
            // Stops at the first date whose day count to edate is zero or less, so the loop may
            // end before day dates are produced.
            if (DateUtil.getBetWeenDays(bcrq, edate) <= 0){
                break;
            }
            for(Map<String, Object> map : detailDataList){
                int ksts = Integer.valueOf(Util.null2String(map.get("ksts")));
                int jsts = Integer.valueOf(Util.null2String(map.get("jsts")));
                Map<String, Object> dataMap = Maps.newHashMap();
                dataMap.put("pbtj", SchedulingApproachEnum.RULE.getKey());
                dataMap.put("pbgl", id);
                dataMap.put("bcrq",  bcrq);
                // A detail row applies when the position lies in its inclusive ksts..jsts range,
                // and each matching row yields its own record.
                if (jsts >= leaveDay && ksts <= leaveDay) {
                    String dateTime = bcrq;
                    log.debug("dateTime :{},count: {},map : {}", dateTime, count, map);
                    List<Map<String, Object>> detailList = detailDataGroupingByYear.get(dateTime.split("-")[0]);
                    // A date whose year or day has no calendar entry gets no record for this
                    // detail row, but the cycle still moves on afterwards.
                    if (detailList == null){//说明是在表单中里么有设置的排班周期年,就不继续执行
                        continue;
                    }
                    List<Map<String, Object>> nowDateList = detailList.stream().filter(e-> dateTime.equals(Util.null2String(e.get("rq")))).collect(Collectors.toList());
                    if (nowDateList.size() == 0){
                        continue;
                    }
                    Map<String, Object> nowDateMap = nowDateList.get(0);
                    String rqlx = Util.null2String(nowDateMap.get("rqlx"));
                    dataMap.put("rqlx",rqlx);
                    // An empty rest flag from the shift table falls back to the UNCHECKED key.
                    String sfxx = Util.null2String(map.get("sfxx")).equals("") ? CheckBoxEnum.UNCHECKED.getKey() : Util.null2String(map.get("sfxx"));
                    dataMap.put("sfxx", sfxx );
                    // pbfs 0 copies the detail's shift and its time info, and pbfs 1 passes only
                    // hxbz and marks sfdkpp; any other pbfs leaves these keys unset.
                    if ("0".equals(pbfs)){
                        dataMap.put("sfdkpp","0");
                        dataMap.put("hxbz",null);
                        dataMap.put("bcxx",map.get("bcmc"));
                        dataMap.put("bcbdsj",map.get("bcsdxx"));
                    }else if ("1".equals(pbfs)){
                        dataMap.put("sfdkpp","1");
                        dataMap.put("hxbz",map.get("hxbz"));
                        dataMap.put("bcxx",null);
                        dataMap.put("bcbdsj",null);
                    }
                    dataMap.put("pbrq", DateUtil.getCurrentDate());
                    dataMap.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);
                    // The date type picks the setting used: jjrcl for type 1, gxrcl for types 2
                    // and 3. In both, 0 gives gbbc with its own rest flag (or plain rest if gbbc
                    // is empty), 1 forces rest, 2 keeps the detail's shift, and any other value
                    // drops the record.
                    if ("1".equals(rqlx)){//工作日
                        if("0".equals(jjrcl)){//不排
                            if ("".equals(gbbc)){
                                dataMap.put("sfxx", "1");
                                dataMap.put("bcxx",null);
                            }else {
                                dataMap.put("bcxx", gbbc);
                                dataMap.put("sfxx", gbbcIfRest);
                            }
                            insertDataList.add(dataMap);
                        }else if ("1".equals(jjrcl)){//休息
                            dataMap.put("sfxx", "1");
                            dataMap.put("bcxx",null);
                            insertDataList.add(dataMap);
                        }else if ("2".equals(jjrcl)){//正常排班
                            insertDataList.add(dataMap);
                        }

                    }else if ("2".equals(rqlx) || "3".equals(rqlx)){//节假日还是调休日
                        if("0".equals(gxrcl)){//不排
                            if ("".equals(gbbc)){
                                dataMap.put("sfxx", "1");
                                dataMap.put("bcxx",null);
                            }else {
                                dataMap.put("bcxx", gbbc);
                                dataMap.put("sfxx", gbbcIfRest);
                            }
                            insertDataList.add(dataMap);
                        }else if ("1".equals(gxrcl)){//休息
                            dataMap.put("sfxx", "1");
                            dataMap.put("bcxx",null);
                            insertDataList.add(dataMap);
                        }else if ("2".equals(gxrcl)){//正常排班
                            insertDataList.add(dataMap);
                        }
                    }else if ("0".equals(rqlx) || "4".equals(rqlx)){// 周末或者休息日
                        insertDataList.add(dataMap);
                    }
                }
            }
            // count counts calendar dates, whether or not any detail row matched.
            count ++;
            // 节假日、公休日按休息处理时不计入循环天数，与 getBetweenDays 一致
            String dateType = calendarList.stream().filter(e -> bcrq.equals(Util.null2String(e.get("rq"))))
                    .map(e -> Util.null2String(e.get("rqlx"))).findFirst().orElse("");
            // Dates handled as rest are not counted in the cycle. If position 2 falls on a type 2
            // date with gxrcl 1, the next date also uses position 2.
            if (!("1".equals(dateType) && "1".equals(jjrcl)) && !(("2".equals(dateType) || "3".equals(dateType)) && "1".equals(gxrcl))) {
                leaveDay++;
            }
        }
        // Insertion runs before deletion, and both use edate as the limit of the generated range.
        PersongroupCommonUtil.insertShiftSchedulingResults(organizationList, insertDataList, formmodeid);
        PersongroupCommonUtil.deleteExpireData(id,edate);
    }

}
