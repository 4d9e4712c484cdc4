/*
 * Builds shift-scheduling records for a rule whose detail rows cover month-day ranges of a year,
 * working one day at a time from executeDate. compute loads the detail rows, the organizations it
 * applies to and the chosen calendar. For each day it rebuilds every row's range in that day's
 * year, moving one end across the year boundary when the range wraps. Days inside a range that the
 * calendar lists become records shaped by pbfs and by the day type rqlx with jjrcl or gxrcl, the
 * same way as in the weekly variant. The batch is written through PersongroupCommonUtil, and
 * deleteExpireData with edate runs afterward.
 */
package com.engine.jucailinkq.attendance.component.persongroup.job.scheduling.tactics;

import com.engine.jucailinkq.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/*
 * 按年变化排班
 */


public class YearRegularScheduling implements RegularScheduling{
    private static final Logger log = LoggerFactory.getLogger(YearRegularScheduling.class);

    /**
     * Claims cycle type 3 only; every other value gives false.
     */
    @Override
    public boolean support(int cycleType) {
        if (cycleType == 3) {
            return true;
        }
        return false;
    }

    @Override
    public void compute(Map<String, Object> data) {
        log.debug("import YearRegularScheduling :[{}]", data);
        //职能看板主表id
        String id = Util.null2String(data.get("id"));
        //职能看板明细表id
        String modeId = Util.null2String(data.get("modeId"));

        //排班表单id
        String formmodeid = Util.null2String(data.get("formmodeid"));
        // Number of days to schedule from executeDate; a blank or non-numeric value throws
        // NumberFormatException before any query runs.
        int day = Integer.valueOf(Util.null2String(data.get("day")));
        //休息日设置
        String qyrl = Util.null2String(data.get("qyrl"));
        //节假日处理
        String jjrcl = Util.null2String(data.get("jjrcl"));
        //工休日处理
        String gxrcl = Util.null2String(data.get("gxrcl"));
        //开始时间
        String bdate = Util.null2String(data.get("bdate"));
        bdate = DateUtil.getCurrentDate();
        //排班方式
        String pbfs = Util.null2String(data.get("pbfs"));
        //固定班次
        String gbbc = Util.null2String(data.get("gbbc"));
        // Looked up once and shared by every holiday or workday-rest record that takes the fixed
        // shift.
        String gbbcIfRest = CommonUtil.ifrestByClass(gbbc);
        //失效时间
        String edate = Util.null2String(data.get("edate"));

        //执行日期
        String executeDate = Util.null2String(data.get("executeDate"));

        //班次时间详情
        String sql = "select a.ksrq,a.jsrq,a.hxbz,a.bcmc,b.sfxx,b.bcsdxx from uf_jcl_kq_glpb_dt1 a left join uf_jcl_kq_bcxx b on a.bcmc=b.id where a.mainid=?";
        // ksrq and jsrq hold month-day text that gets a year prefixed later; with no rows the
        // method returns before anything is written or cleared.
        List<Map<String, Object>> detailDataList = DbTools.getSqlToList(sql, id);
        if (detailDataList.size() == 0) {
            return;
        }

        //适用组织
        sql = "select dx,dxlx,aqjb from uf_jcl_syzz where modeid=? and dataid=?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, modeId, id);

        //休息日
        sql = "select rlmc,nd,rq,rqlx from uf_jcl_kq_rlxx where rlmc=?";
        List<Map<String, Object>> calendarList = DbTools.getSqlToList(sql, qyrl);
        // Calendar entries are keyed by their nd year string, so each day only scans its own year.
        Map<String, List<Map<String, Object>>> detailDataGroupingByYear = calendarList.stream().collect(Collectors.groupingBy(e -> e.get("nd").toString()));


        //当前排班日期
        LocalDateTime leaveDay = null;
        //距执行日期的天数
        int count = 0;
        List<Map<String, Object>> insertDataList = Lists.newArrayList();
        // count runs from 0 to day-1, so at most day dates are scheduled.
        while (count < day) {
            //当前日期
            String bcrq = DateUtil.AfterDay(executeDate, count);

            // 若当前日期大于表单中设置的失效日期，直接跳出循环
            if (DateUtil.getBetWeenDays(bcrq, edate) <= 0) {
                // The first date whose getBetWeenDays(bcrq, edate) is zero or negative ends the
                // whole loop, not just that date.
                break;
            }

            // The current date is parsed once per day, and its year anchors every row's range.
            leaveDay = DateUtil.getTime(bcrq);

            // Each row is tested on its own, so overlapping ranges each produce a record for the
            // same date.
            for (Map<String, Object> map : detailDataList) {
                // 开始日期和结束日期（月-日）
                String ksrq = Util.null2String(map.get("ksrq"));
                String jsrq = Util.null2String(map.get("jsrq"));

                // A new record for each row and day, dropped if the day is outside the range or
                // missing from the calendar.
                Map<String, Object> dataMap = Maps.newHashMap();
                dataMap.put("pbtj", "0");  // 0-正常, 1-异常
                dataMap.put("pbgl", id);
                dataMap.put("bcrq", bcrq);

                // 以当前排班日期的年份补全开始日期和结束日期
                LocalDateTime beginDate = DateUtil.getTime(leaveDay.getYear() + "-" + ksrq);
                LocalDateTime endDate = DateUtil.getTime(leaveDay.getYear() + "-" + jsrq);

                // beginDate > endDate ,说明endDate为下一年的日期
                if (DateUtil.getBetWeenDays(leaveDay.getYear() + "-" + ksrq, leaveDay.getYear() + "-" + jsrq) < 0) {
                    // Example: ksrq 12-01 with jsrq 02-28 lands here, because in a single year the
                    // end falls before the start.
                    beginDate = DateUtil.getTime(leaveDay.getYear() + "-" + ksrq);
                    // 注意在endDate的year需要加1
                    endDate = DateUtil.getTime(leaveDay.getYear() + 1 + "-" + jsrq);
                    // leaveDay 在年初时，区间为上一年的开始日期至今年的结束日期
                    if (beginDate.compareTo(leaveDay) > 0) {
                        // Example: for a January day the range first runs from 12-01 of this year
                        // to 02-28 of next year; its start is after the day, so both ends move
                        // back a year, covering last December through this February. A December
                        // day keeps the unshifted range. A March day falls after the shifted end
                        // and matches nothing.
                        beginDate = beginDate.minusYears(1);
                        endDate = endDate.minusYears(1);
                    }
                }

                // beginDate <= leaveDay <= endDate
                if (endDate.compareTo(leaveDay) >= 0 && beginDate.compareTo(leaveDay) <= 0) {
                    // Both ends are inclusive, so the first and last day of a range are scheduled.
                    String dateTime = bcrq;
                    log.debug("dateTime :{},count: {},map : {}", dateTime, count, map);
                    // The year is the part of bcrq before the first hyphen; a year absent from the
                    // calendar gives no record for this row and date.
                    List<Map<String, Object>> detailList = detailDataGroupingByYear.get(dateTime.split("-")[0]);
                    if (detailList == null) {
                        continue;
                    }
                    // Only the first calendar entry whose rq equals bcrq is used; a date missing
                    // from the calendar gets no record.
                    List<Map<String, Object>> nowDateList = detailList.stream().filter(e -> dateTime.equals(Util.null2String(e.get("rq")))).collect(Collectors.toList());
                    if (nowDateList.size() == 0) {
                        continue;
                    }
                    Map<String, Object> nowDateMap = nowDateList.get(0);
                    String rqlx = Util.null2String(nowDateMap.get("rqlx"));




                    dataMap.put("rqlx", rqlx);

                    // A blank rest flag, which also happens when the left join found no shift,
                    // falls back to the unchecked key.
                    String sfxx = Util.null2String(map.get("sfxx")).equals("") ? CheckBoxEnum.UNCHECKED.getKey() : Util.null2String(map.get("sfxx"));
                    dataMap.put("sfxx", sfxx);

                    // pbfs 0 copies the row's shift and time details; pbfs 1 keeps only the cycle
                    // marker hxbz; any other value leaves sfdkpp, hxbz, bcxx and bcbdsj unset.
                    if ("0".equals(pbfs)) {
                        //勾选班次
                        dataMap.put("sfdkpp", "0");
                        dataMap.put("hxbz", null);
                        dataMap.put("bcxx", map.get("bcmc"));
                        dataMap.put("bcbdsj", map.get("bcsdxx"));
                    } else if ("1".equals(pbfs)) {
                        //班次循环
                        dataMap.put("sfdkpp", "1");
                        dataMap.put("hxbz", map.get("hxbz"));
                        dataMap.put("bcxx", null);
                        dataMap.put("bcbdsj", null);
                    }

                    //排班日期
                    dataMap.put("pbrq", DateUtil.getCurrentDate());
                    //排班时间
                    dataMap.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);

                    //按节假日处理方式排班
                    if ("1".equals(rqlx)){
                        // Day type 1 follows jjrcl: 0 uses the fixed shift, or rest with no shift
                        // when gbbc is blank; 1 forces rest with no shift; 2 keeps the record as
                        // built; any other value adds nothing.
                        if ("0".equals(jjrcl)) {
                            //按固定班次
                            //若未设置固定班次，则是否休息为真
                            //设置了固定班次则查询其配置是否休息，若休息，前端不展示并且勾选为假
                            if ("".equals(gbbc)) {
                                dataMap.put("sfxx", "1");
                                dataMap.put("bcxx", null);
                            } else {
                                dataMap.put("bcxx", gbbc);
                                dataMap.put("sfxx", gbbcIfRest);
                            }
                            insertDataList.add(dataMap);
                        } else if ("1".equals(jjrcl)) {
                            //正常排休
                            dataMap.put("sfxx", "1");
                            dataMap.put("bcxx", null);
                            insertDataList.add(dataMap);
                        } else if ("2".equals(jjrcl)) {
                            //正常排班
                            insertDataList.add(dataMap);
                        }
                    }else if("2".equals(rqlx) || "3".equals(rqlx)){
                        // Day types 2 and 3 take the same three options from gxrcl. Types 0 and 4
                        // are kept unchanged, and any other rqlx adds nothing.
                        if ("0".equals(gxrcl)) {
                            if ("".equals(gbbc)) {
                                dataMap.put("sfxx", "1");
                                dataMap.put("bcxx", null);
                            } else {
                                dataMap.put("bcxx", gbbc);
                                dataMap.put("sfxx", gbbcIfRest);
                            }
                            insertDataList.add(dataMap);
                        } else if ("1".equals(gxrcl)) {
                            dataMap.put("sfxx", "1");
                            dataMap.put("bcxx", null);
                            insertDataList.add(dataMap);
                        } else if ("2".equals(gxrcl)) {
                            insertDataList.add(dataMap);
                        }
                    }else if("0".equals(rqlx) || "4".equals(rqlx)){
                        //如果是休息日或者补休日
                        insertDataList.add(dataMap);
                    }

                }
            }
            // Advanced only after all rows are tested, so each date is checked against every row
            // once.
            count++;
        }

        //写入排班结果
        PersongroupCommonUtil.insertShiftSchedulingResults(organizationList, insertDataList, formmodeid);

        //清除，清除大于失效日期的排班记录
        PersongroupCommonUtil.deleteExpireData(id, edate);
    }
}
