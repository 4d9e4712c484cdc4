/*
 * Recomputes allowance records for a date range: it works out which allowance items apply to each
 * employee and to each shift, reads the matching attendance results, turns each into zero or more
 * allowance rows, deletes the old rows in the same employee, shift and date scope, and
 * batch-inserts the new ones. addAllowanceRecords builds the lookup maps and performs both
 * database writes; createAllowanceInfo turns attendance rows into allowance rows with the help of
 * readers for overtime results, shift work segments, punch pairs and item settings. Times are
 * handled as zero-padded 'yyyy-MM-dd HH:mm' strings compared as text, and only getMinutesByTwo
 * parses them into real date-times.
 */
package com.engine.jucailinkq.attendance.workflow.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.ClassBelongToEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.attendance.workflow.service.AllowanceService;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.Util;

/**
 * Holds no state besides the logger, so each call rebuilds every lookup map from the database.
 */
public class AllowanceServiceImpl extends Service implements AllowanceService {
    /**
     * Logger; writeLog records the sizes and settings of each run, and errorLog records the
     * exception that ends one.
     */
    BaseBean bs = new BaseBean();

    /**
     * Reads optional empIds (comma separated), startDate and endDate from params. The returned map
     * holds "result" only when rows were inserted (the batch outcome) or an exception was caught
     * (false). If nothing was generated, the map comes back empty, although the old rows in scope
     * may already have been deleted.
     */
    @Override
    public Map<String, Object> addAllowanceRecords(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        try {
            String checkEmpIds = Util.null2String(params.get("empIds"));
            // An empty empIds means no filter; otherwise the ids narrow targetEmpIdList later,
            // after the plan and tyxm assignment is done.
            List<String> checkEmpIdList = new ArrayList<>();
            if(!checkEmpIds.equals("")) { //指定人员计算
                checkEmpIdList = Arrays.asList(checkEmpIds.split(","));
            }


            // modeId identifies the plan form for CommonUtil.getEmpIds; the uf_jcl_kq_cqjt entry
            // of the same map is used at insert time.
            Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
            String modeId = formmodeIdMap.get("uf_jcl_kq_kqfa");
            String sql = "select * from uf_jcl_kq_kqfa where zt = 0";
            List<Map<String, Object>> data = DbTools.getSqlToList(sql);
            List<String> tyAllowanceIds = new ArrayList<>();
            // These tyxm items are given to every employee list built below, and they become the
            // whole list of any employee reached by no plan.
            String tyAllowanceSql = "select * from uf_jcl_kq_kqxm where tyxm = 1 and xmlx = 7";
            List<Map<String, Object>> tyAllowanceData = DbTools.getSqlToList(tyAllowanceSql);
            for(Map<String, Object> map : tyAllowanceData) {
                tyAllowanceIds.add(map.get("id").toString());
            }
            bs.writeLog("tyAllowanceIds : " + tyAllowanceIds);

            // Maps employee id to the allowance item ids that apply to that employee; the three
            // target lists collect the ids used in the IN clauses of the attendance query and of
            // the delete.
            Map<String, List<String>> empIdWithAllowanceInfo = new HashMap<>();
            List<String> targetEmpIdList = new ArrayList<>();
            List<String> targetAllowanceIdList = new ArrayList<>();
            List<String> targetBcIdList = new ArrayList<>();
            if(tyAllowanceIds.size()>0) {
                targetAllowanceIdList.addAll(tyAllowanceIds);
            }
            // Each plan adds its allowance items for every employee it covers; a plan with no
            // allowance items or no employees is skipped entirely.
            for(Map<String, Object> map : data) {
                String dataId = map.get("id").toString();
                List<String> empIdList = CommonUtil.getEmpIds(dataId, modeId);
                // Detail rows of this plan joined with their items, keeping only items of type
                // ALLOWANCE; each row's kqxm gives the item id.
                String dtSql = "select * from uf_jcl_kq_kqfa_dt1 a left join uf_jcl_kq_kqxm b on b.id = a.kqxm where a.mainid = " + dataId + " and b.xmlx = " + AttendanceItemTypeEnum.ALLOWANCE.getKey();
                List<Map<String, Object>> dtData = DbTools.getSqlToList(dtSql);
                List<String> allowanceIdList = new ArrayList<>();
                dtData.forEach(f->{
                    allowanceIdList.add(f.get("kqxm").toString());
                });
                if(allowanceIdList.size()>0 && empIdList.size()>0) {
                    targetEmpIdList.addAll(empIdList);
                    targetAllowanceIdList.addAll(allowanceIdList);
                    empIdList.forEach(f-> {
                        List<String> valueIdList = new ArrayList<>();
                        // For the first plan seen for an employee, the list starts as that plan's
                        // items plus every tyxm item; later plans only append their own items. An
                        // item shared by two plans therefore appears twice, which the later
                        // contains filter tolerates.
                        if(empIdWithAllowanceInfo.get(f) == null) {
                            empIdWithAllowanceInfo.put(f, new ArrayList<>(allowanceIdList));
                            if (tyAllowanceIds.size() > 0) {
                                valueIdList.addAll(allowanceIdList);
                                valueIdList.addAll(tyAllowanceIds);
                                empIdWithAllowanceInfo.put(f, valueIdList);
                            }
                        } else {
                            valueIdList = empIdWithAllowanceInfo.get(f);
                            valueIdList.addAll(allowanceIdList);
                            empIdWithAllowanceInfo.put(f, valueIdList);
                        }
                    });
                }
            }

            // When tyxm items exist, every hrmresource employee not reached by a plan gets exactly
            // the tyxm list; if no plan reached anyone, that means every employee. They all share
            // one list instance, which is only read afterwards.
            if(tyAllowanceIds.size()>0) {
                String empSql = "select id from hrmresource where 1=1 ";
                if(targetEmpIdList.size() > 0) {
                    empSql = empSql + " and id not in (" + String.join(",", targetEmpIdList) + ")";
                }
                List<Map<String, Object>> empData = DbTools.getSqlToList(empSql);
                for(Map<String, Object> empInfo : empData) {
                    targetEmpIdList.add(empInfo.get("id").toString());
                    empIdWithAllowanceInfo.put(empInfo.get("id").toString(), tyAllowanceIds);
                }
            }

            // allowanceIdWithKqxmInfo keeps the full item row for its settings;
            // bcWithAllowanceInfo inverts sydbc so that each shift id lists the items that apply
            // on it. Items with a null sydbc get neither entry, so they never produce records.
            Map<String, Map<String, Object>> allowanceIdWithKqxmInfo = new HashMap<>();
            Map<String, List<String>> bcWithAllowanceInfo = new HashMap<>();
            if(targetAllowanceIdList.size()>0) {
                targetAllowanceIdList = targetAllowanceIdList.stream().distinct().collect(Collectors.toList());
                String allowanceWithBcSql = "select * from uf_jcl_kq_kqxm where id in (" + String.join(",", targetAllowanceIdList) + ") and sydbc is not null ";
                List<Map<String, Object>> allowanceWithBcData = DbTools.getSqlToList(allowanceWithBcSql);
                for(Map<String, Object> map : allowanceWithBcData) {
                    String bcArr = map.get("sydbc").toString();
                    String allowanceId = map.get("id").toString();
                    allowanceIdWithKqxmInfo.put(allowanceId, map);
                    // sydbc is a comma-separated list of shift ids; for example "3,5" puts the
                    // item under shift 3 and under shift 5.
                    List<String> bcList = Arrays.asList(bcArr.split(","));
                    targetBcIdList.addAll(bcList);
                    bcList.forEach(f-> {
                        List<String> values = new ArrayList<>();
                        if(bcWithAllowanceInfo.get(f) == null) {
                            values.add(allowanceId);
                            bcWithAllowanceInfo.put(f, values);
                        } else {
                            values = bcWithAllowanceInfo.get(f);
                            values.add(allowanceId);
                            bcWithAllowanceInfo.put(f, values);
                        }
                    });
                }
            }

            //获取日期和班次下要进行津贴计算的考勤记录
            String startDate = Util.null2String(params.get("startDate")).replace("'", "''");
            // Both dates have their single quotes doubled so the value stays inside the quoted
            // literal, and they are compared with rq as text.
            String endDate = Util.null2String(params.get("endDate")).replace("'", "''");
            List<Map<String, Object>> cqData = new ArrayList<>();
            // The empIds filter runs after the tyxm expansion, so a requested employee in no plan
            // is still kept when tyxm items exist. The copy to a final local is needed because the
            // lambda can only capture effectively final variables.
            if(checkEmpIdList.size()>0) {
                List<String> finalCheckEmpIdList = checkEmpIdList;
                targetEmpIdList = targetEmpIdList.stream().filter(f-> finalCheckEmpIdList.contains(f)).collect(Collectors.toList());
            }
            // Without at least one employee and one shift, no attendance is read, nothing is
            // generated and nothing is deleted.
            if(targetEmpIdList.size() > 0 && targetBcIdList.size() > 0) {
                targetBcIdList = targetBcIdList.stream().distinct().collect(Collectors.toList());
                String cqSql = "select * from uf_jcl_kq_cqjg where ygid in (" + String.join(",", targetEmpIdList) + ")";
                cqSql += " and rq >= '" + startDate + "'" + " and rq <= '" + endDate + "'";
                cqSql += " and bc in (" + String.join(",", targetBcIdList) + ")";
                cqData = DbTools.getSqlToList(cqSql);
            }
            bs.writeLog("cqData_size : " + cqData.size());

            //生成津贴记录
            List<Map<String, String>> allowanceInfoList = createAllowanceInfo(cqData, empIdWithAllowanceInfo, bcWithAllowanceInfo, allowanceIdWithKqxmInfo);
            bs.writeLog("allowanceInfoList_size : " + allowanceInfoList.size());

            //删除已有的津贴记录
            if(targetEmpIdList.size() > 0 && targetBcIdList.size() > 0) {
                // Old rows are removed only after generation has finished, because an exception in
                // createAllowanceInfo jumps straight to the catch. The scope matches the query
                // (employees, shifts, dates), so old rows with no new counterpart are dropped as
                // well.
                String delSql = "delete from uf_jcl_kq_cqjt where rq >= '" + startDate + "'";
                delSql += " and rq <= '" + endDate + "'";
                delSql += " and yg in (" + String.join(",", targetEmpIdList) + ")";
                delSql += " and bc in (" + String.join(",", targetBcIdList) + ")";
                boolean delSign = DbTools.update(delSql);
                bs.writeLog("delSign : " + delSign + ", delSql : " + delSql);
            }

            //将生成的津贴记录写入库
            if(allowanceInfoList.size()>0) {
                List<List> dataList = new ArrayList<>();
                // Thirteen placeholders, filled in order by the thirteen values added for each row
                // below.
                String insertSql = " insert into uf_jcl_kq_cqjt(formmodeid,modeuuid," +
                        "modedatacreater,modedatacreatertype," +
                        "modedatacreatedate,modedatacreatetime,szjg,yg,rq,bc,jtlx,sc,zt) " +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

                String formmodeId = formmodeIdMap.get("uf_jcl_kq_cqjt");
                for(Map<String, String> map : allowanceInfoList) {
                    List<String> list = new ArrayList<>();
                    list.add(formmodeId);
                    list.add(UUID.randomUUID().toString());
                    // Creator fields are fixed at creator 1 and creator type 0.
                    list.add("1");
                    list.add("0");
                    // DateUtil.getCurrentTime is split on its space into the date and the time
                    // used for the two create columns.
                    list.add(DateUtil.getCurrentTime().split(" ")[0]);
                    list.add(DateUtil.getCurrentTime().split(" ")[1]);
                    list.add(map.get("szjg"));
                    list.add(map.get("yg"));
                    list.add(map.get("rq"));
                    list.add(map.get("bc"));
                    list.add(map.get("jtlx"));
                    list.add(map.get("sc"));
                    list.add(map.get("zt"));
                    dataList.add(list);
                }
                bs.writeLog("dataList_size : " + dataList.size());
                if(dataList.size()>0) {
                    RecordSet rs = new RecordSet();
                    bs.writeLog("津贴数据记录入库开始---");
                    // The boolean from executeBatchSql becomes the method result.
                    boolean insertSign = rs.executeBatchSql(insertSql, dataList);
                    bs.writeLog("insertSign : " + insertSign);
                    result.put("result", insertSign);
                }
            }

        } catch (Exception e) {
            // Any exception from parsing, a missing key or the database lands here and sets result
            // to false. If it happens before the delete, the existing rows stay untouched.
            bs.errorLog("catch error :{}", e);
            result.put("result", false);
        }
        return result;
    }

    /**
     * For each attendance row, the items linked to its shift are cut down to those assigned to the
     * employee. Each remaining item is then checked and measured in minutes against its own
     * settings. An item yields a row only when the measured minutes exceed its start threshold and
     * it has a count scale.
     */
    private List<Map<String, String>> createAllowanceInfo(
            List<Map<String, Object>> cqData, Map<String, List<String>> empIdWithAllowanceInfo,
            Map<String, List<String>> bcWithAllowanceInfo, Map<String, Map<String, Object>> allowanceIdWithKqxmInfo) {
        List<Map<String, String>> allowanceInfoList = new ArrayList<>();

        Map<String, String> jbKqxmUnitInfo = collectKqxmUnitInfo(AttendanceItemTypeEnum.WORK_OVERTIME.getKey());  //加班考勤项--计量单位
        Map<String, String> jtKqxmUnitInfo = collectKqxmUnitInfo(AttendanceItemTypeEnum.ALLOWANCE.getKey());   //津贴考勤项--计量单位
        Map<String, String> jtKqxmCountScaleInfo = collectKqxmCountScaleInfo(AttendanceItemTypeEnum.ALLOWANCE.getKey());  //津贴考勤项--核算量

        Map<String, List<Map<String, Object>>> shiftIdToDetailInfo = collectShiftIdToDetailInfo();  //班次id含工作时间的详情记录
        Map<String, String> shiftIdToStartInfo = collectShiftIdToStartInfo();  //班次id及开始时间

        // Rows whose shift has no linked items, or whose employee has no assignment, are skipped
        // without a record.
        for(Map<String, Object> map : cqData) {
            String empId = map.get("ygid").toString();
            String bc = Util.null2String(map.get("bc"));
            List<String> allowanceIdsByBc = bcWithAllowanceInfo.get(bc);
            List<String> allowanceIdsByEmp = empIdWithAllowanceInfo.get(empId);
            if(allowanceIdsByBc != null && allowanceIdsByEmp != null) {
                //校验该班次下的津贴考勤项是否对此人生效
                allowanceIdsByBc = allowanceIdsByBc.stream().filter(allowanceIdsByEmp::contains).collect(Collectors.toList());
                if(allowanceIdsByBc.size() == 0) continue;

                //考勤记录上的考勤项
                List<String> kqxmIdsWithCq = collectKqxmIdsByCq(map);

                //考勤记录上的上下班时间点----不考虑居中的打卡记录
                List<Map<String, String>> jcInfoList = collectJcInfoByCq(map);

                //考勤记录当天的加班记录
                String cqRq = Util.null2String(map.get("rq"));
                List<Map<String, String>> realOvertimeInfoList = collectOvertimeInfo(empId, cqRq, jbKqxmUnitInfo);
                // Total of every overtime result for the day, in minutes, taken before any
                // per-item setting; each item below starts from this value.
                int realOvertimeMinutes = realOvertimeInfoList.stream().mapToInt(e-> Integer.parseInt(e.get("scMinutes"))).sum();
                bs.writeLog("realOvertimeMinutes : " + realOvertimeMinutes);

                //考勤记录上的工时
                double countMinutes = 0;
                // cqsc is multiplied by 60 where it is used, so it is treated as hours; an empty
                // value counts as zero.
                double cqsc = Util.null2String(map.get("cqsc")).equals("") ? 0.0 : Double.parseDouble(map.get("cqsc").toString());

                //班次上工作时间的时间范围集合
                List<Map<String, String>> bcTimeRangeList = collectBcTimeRangeInfo(shiftIdToDetailInfo.get(bc), cqRq);

                for(String allowanceId : allowanceIdsByBc) {
                    // Reset for each item, because includeOverWorkHours may zero it for one item
                    // and not for another.
                    Integer overtimeMinutes = realOvertimeMinutes;  //加班分钟
                    Map<String, Object> allowanceInfo = allowanceIdWithKqxmInfo.get(allowanceId);
                    String banKqxm = Util.null2String(allowanceInfo.get("bxsdxm"));
                    List<String> banKqxmList = new ArrayList<>();
                    if(!banKqxm.equals("")) {
                        banKqxmList = Arrays.asList(banKqxm.split(","));
                    }  //不能与津贴项目同时生效的考勤项集合

                    //计算的全局参数设置
                    String checkSign = Util.null2String(allowanceInfo.get("sfxysh"));
                    String includeDailyWorkHours = Util.null2String(allowanceInfo.get("ljbcngzsj"));  //是否将班次内工作时间计入津贴计算
                    String includeOverWorkHours = Util.null2String(allowanceInfo.get("jbscjrhsl"));  //加班时长是否计入核算量
                    if(!includeOverWorkHours.equals("1"))  overtimeMinutes = 0;
                    String checkOneTimeOnDuty = Util.null2String(allowanceInfo.get("xysjd"));  //是否需要一次性打卡
                    String onDutyTime = Util.null2String(allowanceInfo.get("sjd"));  //打卡时间点
                    // Computed for every item, even when no punch point check follows; an empty
                    // point leaves the date on cqRq.
                    String onDutyDate = getOnDutyDate(shiftIdToStartInfo.get(bc), onDutyTime, cqRq);  //打卡日期
                    String onlyCountBeforeDutyTime = Util.null2String(allowanceInfo.get("jljxysjdzqdsc"));  //是否只计入上下班时间点之前的时长
                    String onlyCountAfterDutyTime = Util.null2String(allowanceInfo.get("ljsjdhdsc"));  //是否只计入上下班时间点后打卡后的时长
                    // startMinutes and maxMinutes are parsed later without an empty check, so an
                    // empty value throws and the catch in addAllowanceRecords ends the whole run
                    // with result false.
                    String startMinutes = Util.null2String(allowanceInfo.get("jtqsfzs"));
                    String maxMinutes = Util.null2String(allowanceInfo.get("zdhsfzs"));
                    String oneTimeAddMinutes = Util.null2String(allowanceInfo.get("cchsfzs"));
                    bs.writeLog("includeDailyWorkHours : " + includeDailyWorkHours + ",checkOneTimeOnDuty : " + checkOneTimeOnDuty + ",onDutyTime : " +
                            onDutyTime + ",onlyCountBeforeDutyTime : " + onlyCountBeforeDutyTime + ",onlyCountAfterDutyTime : " + onlyCountAfterDutyTime + ",startMinutes : " + startMinutes,
                            "maxMinutes : " + maxMinutes + ",oneTimeAddMinutes : " + oneTimeAddMinutes);

                    //是否有重叠的考勤项--需要不计算
                    banKqxmList = banKqxmList.stream().filter(kqxmIdsWithCq::contains).collect(Collectors.toList());
                    if(banKqxmList.size() > 0) continue;  //不生成津贴记录

                    if(checkOneTimeOnDuty.equals("1") && !onDutyTime.equals("")) {
                        //是否需要一次性打卡，且打卡时间不为空
                        boolean onDuty = false;
                        // Built as 'yyyy-MM-dd HH:mm' to match the 16-character punch strings. The
                        // test is inclusive at both ends, so a point equal to a sign-in or
                        // sign-out time counts.
                        String onDutyTimeWithDate = onDutyDate + " " + onDutyTime;
                        //确认打卡时间是否在考勤时间范围内
                        for(Map<String, String> jcInfo : jcInfoList) {
                            if(onDutyTimeWithDate.compareTo(jcInfo.get("signIn")) >= 0
                                    && onDutyTimeWithDate.compareTo(jcInfo.get("signOut")) <= 0) {
                                onDuty = true;
                                break;
                            }
                        }
                        if(!onDuty) continue;  //打卡时间不在考勤时间范围内，不生成津贴记录

                        //判定是否计入打卡时间点前后时长
                        if("1".equals(onlyCountBeforeDutyTime) && "1".equals(onlyCountAfterDutyTime)) {
                            // With both flags set there is nothing to split, so all overtime
                            // (already zeroed if excluded) is counted, plus the whole cqsc when
                            // included, exactly as in the branch without a check.
                            countMinutes = overtimeMinutes;
                            if("1".equals(includeDailyWorkHours)) {
                                countMinutes += cqsc*60;
                            }
                        } else if("1".equals(onlyCountBeforeDutyTime) || "1".equals(onlyCountAfterDutyTime)) {
                            // With exactly one flag set, overtime is passed only when it counts
                            // for this item, and the helper splits shift work and overtime at the
                            // punch point.
                            countMinutes = getMinutesWithAfterPointTime(onlyCountBeforeDutyTime, onlyCountAfterDutyTime, bcTimeRangeList,
                                    jcInfoList, includeOverWorkHours.equals("1") ? realOvertimeInfoList : new ArrayList<>(), onDutyTimeWithDate, includeDailyWorkHours);
                        } else {
                            // With neither flag set the result is zero minutes, which fails the
                            // threshold below for any non-negative start value, so no row is made.
                            countMinutes = 0;
                        }
                    } else {
                        // Without a punch point check, the count is overtime (possibly zeroed)
                        // plus, when included, the attendance hours converted to minutes.
                        countMinutes = overtimeMinutes;
                        if("1".equals(includeDailyWorkHours)) {
                            countMinutes += cqsc*60;
                        }
                    }

                    double allowanceMinutes = 0;
                    bs.writeLog("countMinutes : " + countMinutes);
                    //将最终工时记入津贴
                    if(countMinutes>Double.parseDouble(startMinutes)) {
                        // Rounds down to whole steps. With start 60, step 30, max 240 and 155
                        // counted minutes, (155-60)/30 = 3.17 floors to 3, giving 60 + 90 = 150;
                        // 400 minutes gives 390, which is capped to 240. With no step or a step of
                        // 0 the result is exactly the start value, and exactly 60 counted minutes
                        // gives nothing, because the test is strict.
                        if(!"".equals(oneTimeAddMinutes) && !"0".equals(oneTimeAddMinutes)) {
                            double multiple = (countMinutes-Double.parseDouble(startMinutes)) / Double.parseDouble(oneTimeAddMinutes);
                            allowanceMinutes = Double.parseDouble(startMinutes) + (Double.parseDouble(oneTimeAddMinutes) * Math.floor(multiple));
                        } else {
                            allowanceMinutes = Double.parseDouble(startMinutes);
                        }
                        if(allowanceMinutes>Double.parseDouble(maxMinutes)) {
                            allowanceMinutes = Double.parseDouble(maxMinutes);
                        }
                        bs.writeLog("allowanceMinutes : " + allowanceMinutes);
                        String allowanceUnit = Util.null2String(jtKqxmUnitInfo.get(allowanceId));
                        String countScale = Util.null2String(jtKqxmCountScaleInfo.get(allowanceId));
                        // Items without a count scale (hsl) produce no row, even after passing the
                        // threshold.
                        if(!countScale.equals("")) {
                            //计算核算量
                            double sc = 0;
                            // Minutes are cut down to a whole multiple of the scale before
                            // conversion. With the hour unit and scale 0.5, the block is 30
                            // minutes: 150 % 30 = 0, giving 2.5. With 100 minutes and scale 1,
                            // (100-40)/60 = 1. A unit that matches none of the three branches
                            // leaves sc at 0.
                            if(allowanceUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                                sc = (allowanceMinutes-allowanceMinutes%(1440*Double.parseDouble(countScale)))/1440;
                            } else if(allowanceUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                                sc = (allowanceMinutes-allowanceMinutes%(60*Double.parseDouble(countScale)))/60;
                            } else if(allowanceUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                                sc = allowanceMinutes-allowanceMinutes%(Double.parseDouble(countScale));
                            }
                            bs.writeLog("sc : " + sc);

                            Map<String, String> allowanceInfoItem = new HashMap<>();
                            allowanceInfoItem.put("szjg", Util.null2String(map.get("szjg")));
                            allowanceInfoItem.put("yg", Util.null2String(map.get("ygid")));
                            allowanceInfoItem.put("rq", cqRq);
                            allowanceInfoItem.put("bc", Util.null2String(map.get("bc")));
                            allowanceInfoItem.put("jtlx", allowanceId);
                            allowanceInfoItem.put("zt", !"1".equals(checkSign) ? "1" : "0");
                            // ONCE items store a count of 1 whatever the minutes; all others store
                            // sc with two decimals, so 0.00 is possible.
                            if(!allowanceUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                                allowanceInfoItem.put("sc", String.format("%.2f", sc));
                            } else {
                                allowanceInfoItem.put("sc", "1");
                            }

                            allowanceInfoList.add(allowanceInfoItem);
                        }
                    }
                }

            }
        }
        return allowanceInfoList;
    }

    /**
     * Returns the employee's overtime results with zt = 1 for one day, each as start and end
     * strings in 'yyyy-MM-dd HH:mm' form plus its length in minutes.
     */
    private List<Map<String, String>> collectOvertimeInfo(String empId, String cqRq, Map<String, String> jbKqxmUnitInfo) {
        List<Map<String, String>> overtimeInfo = new ArrayList<>();
        String sql = "select * from uf_jcl_kq_jbjg where zt = 1";
        sql += " and jbry = " + empId;
        sql += " and (jbgzrq = '" + cqRq + "' or sjksrq = '" + cqRq + "')";
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        // The SQL OR also admits rows whose jbgzrq is another day but whose sjksrq matches; this
        // filter drops them, so sjksrq decides only when jbgzrq is empty.
        data = data.stream().filter(f-> Util.null2String(f.get("jbgzrq")).equals(cqRq)
                || (("").equals(Util.null2String(f.get("jbgzrq"))) && Util.null2String(f.get("sjksrq")).equals(cqRq))
        ).collect(Collectors.toList());  //满足加班工作日期条件的数据

        // Conversion factors for each accounting unit; ONCE converts to 0 minutes.
        Map<String, Integer> unitToMinutes = new HashMap<>();
        unitToMinutes.put(AccountingUnitEnum.DAY.getKey(), 1440);
        unitToMinutes.put(AccountingUnitEnum.HOUR.getKey(), 60);
        unitToMinutes.put(AccountingUnitEnum.MINUTES.getKey(), 1);
        unitToMinutes.put(AccountingUnitEnum.ONCE.getKey(), 0);

        for(Map<String, Object> item : data) {
            String startDate = Util.null2String(item.get("sjksrq"));
            String endDate = Util.null2String(item.get("sjjsrq"));
            String startTime = Util.null2String(item.get("sjkssj"));
            String endTime = Util.null2String(item.get("sjjssj"));
            String kqxmId = Util.null2String(item.get("jblx"));
            String scStr = Util.null2String(item.get("sjjbsc"));
            double sc = "".equals(scStr) ? 0 : Double.parseDouble(scStr);
            // Rows missing any time part or the item, or with a non-positive sjjbsc, are left out.
            if(!"".equals(startDate) && !"".equals(endDate) && !"".equals(startTime)
                    && !"".equals(endTime) && !"".equals(kqxmId) && sc > 0) {
                Map<String, String> overtimeInfoItem = new HashMap<>();
                overtimeInfoItem.put("startTime", startDate + " " + startTime);
                overtimeInfoItem.put("endTime", endDate + " " + endTime);
                String unit = Util.null2String(jbKqxmUnitInfo.get(kqxmId));
                int minutes = 0;
                if(!"".equals(unit)) {
                    // The cast truncates: 1.5 hours gives 90 and 0.01 hours gives 0. An item
                    // without a unit still appears in the list, with 0 minutes.
                    minutes = (int) (sc * unitToMinutes.get(unit));
                }
                overtimeInfoItem.put("scMinutes", String.valueOf(minutes));
                overtimeInfo.add(overtimeInfoItem);
            }
        }
        return overtimeInfo;
    }

    /**
     * Maps shift id to its kssj value, which getOnDutyDate compares against the punch point.
     */
    private Map<String, String> collectShiftIdToStartInfo() {
        Map<String, String> shiftIdToStartInfo = new HashMap<>();
        String sql = "select * from uf_jcl_kq_bcxx";
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        for(Map<String, Object> item : data) {
            shiftIdToStartInfo.put(item.get("id").toString(), item.get("kssj").toString());
        }
        return shiftIdToStartInfo;
    }

    /**
     * Work-time detail rows grouped by mainid, the shift id used as bc elsewhere. A shift with no
     * such rows is absent from the map, which collectBcTimeRangeInfo treats as having no ranges.
     */
    private Map<String, List<Map<String, Object>>> collectShiftIdToDetailInfo() {
        Map<String, List<Map<String, Object>>> shiftIdToDetailInfo = new HashMap<>();
        String sql = "select * from uf_jcl_kq_bcxx_dt1 where bdlx = " + ClassSegmentTypeEnum.WORK_TIME.getKey();
        List<Map<String, Object>> detailList = DbTools.getSqlToList(sql);
        if(detailList.size()>0) {
            shiftIdToDetailInfo = detailList.stream().collect(
                    Collectors.groupingBy(
                            map -> map.get("mainid").toString(),
                            Collectors.mapping(
                                    map -> map,
                                    Collectors.toList()
                            )
                    )
            );
        }
        return shiftIdToDetailInfo;
    }

    /**
     * A point string earlier than the shift's start string is taken to fall on the day after cqRq.
     * For example, with a shift start of 22:00, a point of 02:00 moves to the next day while 23:00
     * stays on cqRq. This relies on zero-padded HH:mm, so that text order equals time order.
     */
    private String getOnDutyDate(String bcStartTime, String onDutyTime, String cqRq) {
        boolean currentDateSign = false;
        if("".equals(onDutyTime) || onDutyTime.compareTo(bcStartTime)>=0) {
            currentDateSign = true;
        }
        if(currentDateSign) {
            return cqRq;
        } else {
            // cqRq must be in yyyy-MM-dd form, otherwise LocalDate.parse throws.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate date = LocalDate.parse(cqRq, formatter);
            LocalDate nextDay = date.plusDays(1);
            return nextDay.format(formatter);
        }
    }

    /**
     * Counts minutes on one side of the punch point, for the case where exactly one of the two
     * flags is "1". Shift work is first clipped to the punch pairs. Each clipped range and each
     * overtime range then counts whole when it lies entirely on the chosen side, partly when the
     * point falls inside it, and not at all otherwise.
     */
    private double getMinutesWithAfterPointTime(String onlyCountBeforeDutyTime, String onlyCountAfterDutyTime,
                                                List<Map<String, String>> bcTimeRangeList, List<Map<String, String>> jcInfoList,
                                                List<Map<String, String>> realOvertimeInfoList, String onDutyTimeWithDate, String includeDailyWorkHours) {
        double bcOnDutyMinutes = 0;
        double realOverWorkMinutes = 0;
        // Shift work counts only when includeDailyWorkHours is "1"; otherwise only overtime
        // contributes.
        if(includeDailyWorkHours.equals("1")) {
            //班次内实际工作时间
            List<Map<String, String>> bcRealOnDutyTimeRange = new ArrayList<>();
            for(Map<String, String> bcTime : bcTimeRangeList) {
                String startTime = bcTime.get("startTime");
                String endTime = bcTime.get("endTime");
                for(Map<String, String> jcTime : jcInfoList) {
                    //每对上下班打卡各自求与班次工作时段的交集
                    String realStartTime = "";
                    String realEndTime = "";
                    String signInTime = jcTime.get("signIn");
                    String signOutTime = jcTime.get("signOut");
                    // The checks below build the overlap of the shift segment and the punch pair.
                    // For segment 08:00–17:00 and pair 08:30–18:00, the start lies outside and the
                    // end inside, so the start falls back to sign-in, giving 08:30–17:00. When
                    // there is no overlap both stay empty and nothing is added.
                    if(startTime.compareTo(signInTime)>=0 && startTime.compareTo(signOutTime)<=0) {
                        realStartTime = startTime;
                    }
                    if(endTime.compareTo(signInTime)>=0 && endTime.compareTo(signOutTime)<=0) {
                        realEndTime = endTime;
                    }
                    if(startTime.compareTo(signInTime)<0 && endTime.compareTo(signOutTime)>0) {
                        realStartTime = signInTime;
                        realEndTime = signOutTime;
                    }
                    if(realStartTime.equals("") && !realEndTime.equals("")) {
                        realStartTime = signInTime;
                    }
                    if(!realStartTime.equals("") && realEndTime.equals("")) {
                        realEndTime = signOutTime;
                    }
                    if(!realStartTime.equals("") && !realEndTime.equals("")) {
                        Map<String, String> realItemMap = new HashMap<>();
                        realItemMap.put("startTime", realStartTime);
                        realItemMap.put("endTime", realEndTime);
                        bcRealOnDutyTimeRange.add(realItemMap);
                    }
                }
            }
            // With a point of 12:00, a clipped range of 08:30–11:00 counts 150 minutes,
            // 08:30–17:00 counts 08:30–12:00 for 210, and 13:00–17:00 counts nothing.
            if ("1".equals(onlyCountBeforeDutyTime)) {
                //计入上下班时间点之前打卡后的时长
                for(Map<String, String> bcRealTimeInfo : bcRealOnDutyTimeRange) {
                    if(onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("endTime")) >= 0) {
                        bcOnDutyMinutes += getMinutesByTwo(bcRealTimeInfo.get("startTime"), bcRealTimeInfo.get("endTime"));
                    } else {
                        if(onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("startTime")) >= 0
                                && onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("endTime")) <= 0) {
                            bcOnDutyMinutes += getMinutesByTwo(bcRealTimeInfo.get("startTime"), onDutyTimeWithDate);
                        }
                    }
                }
            } else if ("1".equals(onlyCountAfterDutyTime)) {
                //计入上下班时间点之后打卡后的时长
                for(Map<String, String> bcRealTimeInfo : bcRealOnDutyTimeRange) {
                    // Mirrors the branch above: a range starting at or after the point counts
                    // whole, and a range containing the point counts from the point to its end.
                    if(onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("startTime")) <= 0) {
                        bcOnDutyMinutes += getMinutesByTwo(bcRealTimeInfo.get("startTime"), bcRealTimeInfo.get("endTime"));
                    } else {
                        if(onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("startTime")) >= 0
                                && onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("endTime")) <= 0) {
                            bcOnDutyMinutes += getMinutesByTwo(onDutyTimeWithDate, bcRealTimeInfo.get("endTime"));
                        }
                    }
                }
            }
        }
        // Overtime uses the same side test on its own start and end, but a partial piece is capped
        // at the recorded scMinutes, since the stored length can be shorter than the clock span.
        if ("1".equals(onlyCountBeforeDutyTime)) {
            //计入上下班时间点之前打卡后的时长
            for(Map<String, String> jcInfo : realOvertimeInfoList) {
                String scStr = Util.null2String(jcInfo.get("scMinutes"));
                int scMinutes = Integer.parseInt(scStr);
                if(onDutyTimeWithDate.compareTo(jcInfo.get("endTime")) >= 0) {
                    realOverWorkMinutes += scMinutes;
                } else {
                    if(onDutyTimeWithDate.compareTo(jcInfo.get("startTime")) >= 0
                            && onDutyTimeWithDate.compareTo(jcInfo.get("endTime")) <= 0) {
                        realOverWorkMinutes += Math.min(getMinutesByTwo(jcInfo.get("startTime"), onDutyTimeWithDate), scMinutes);
                    }
                }
            }
        } else if ("1".equals(onlyCountAfterDutyTime)) {
            //计入上下班时间点之后打卡后的时长
            for(Map<String, String> jcInfo : realOvertimeInfoList) {
                String scStr = Util.null2String(jcInfo.get("scMinutes"));
                int scMinutes = Integer.parseInt(scStr);
                if(onDutyTimeWithDate.compareTo(jcInfo.get("startTime")) <= 0) {
                    realOverWorkMinutes += scMinutes;
                } else {
                    if(onDutyTimeWithDate.compareTo(jcInfo.get("startTime")) >= 0
                            && onDutyTimeWithDate.compareTo(jcInfo.get("endTime")) <= 0) {
                        realOverWorkMinutes += Math.min(getMinutesByTwo(onDutyTimeWithDate, jcInfo.get("endTime")), scMinutes);
                    }
                }
            }
        }
        return (realOverWorkMinutes + bcOnDutyMinutes);
    }

    /**
     * Returns whole minutes from start to end. Both strings are split on spaces, '-' and ':' into
     * year, month, day, hour and minute, and any further parts such as seconds are ignored. For
     * example, 08:30 to 17:00 on the same day gives 510, and an end before the start gives a
     * negative value.
     */
    private double getMinutesByTwo(String startTime, String endTime) {
        List<String> startInfoList = Arrays.asList(startTime.split("\\s+|-|:"));
        List<String> endInfoList = Arrays.asList(endTime.split("\\s+|-|:"));
        LocalDateTime dateTime1 = LocalDateTime.of(Integer.parseInt(startInfoList.get(0)),
                Integer.parseInt(replaceFirstChar(startInfoList.get(1),"0")),
                Integer.parseInt(replaceFirstChar(startInfoList.get(2),"0")),
                Integer.parseInt(replaceFirstChar(startInfoList.get(3),"0")),
                Integer.parseInt(replaceFirstChar(startInfoList.get(4),"0"))
        );
        LocalDateTime dateTime2 = LocalDateTime.of(Integer.parseInt(endInfoList.get(0)),
                Integer.parseInt(replaceFirstChar(endInfoList.get(1),"0")),
                Integer.parseInt(replaceFirstChar(endInfoList.get(2),"0")),
                Integer.parseInt(replaceFirstChar(endInfoList.get(3),"0")),
                Integer.parseInt(replaceFirstChar(endInfoList.get(4),"0"))
        );
        Duration duration = Duration.between(dateTime1, dateTime2);
        return duration.toMinutes();
    }

    /**
     * Drops the first character when the string starts with target, except for the exact string
     * "00". For example, "09" becomes "9", while "10" and "00" stay as they are.
     */
    public static String replaceFirstChar(String original, String target) {
        int index = original.indexOf(target);
        if(!"00".equals(original) && index != -1) {
            if(index == 0) {
                return original.substring(1);
            }
        }
        return original;
    }


    /**
     * Turns a shift's work segments into dated ranges for attendance date cqRq; null or empty
     * input gives an empty list.
     */
    private List<Map<String, String>> collectBcTimeRangeInfo(List<Map<String, Object>> bcDetailList, String cqRq) {
        List<Map<String, String>> timeRangeInfo = new ArrayList<>();
        if(bcDetailList !=null && bcDetailList.size()>0) {
            String bcDate = "";
            for(Map<String, Object> detailItem : bcDetailList) {
                // Reset for each segment, so that a yesterday or next-day shift applies only to
                // that segment.
                bcDate = cqRq;
                String belongDayType = Util.null2String(detailItem.get("gsrq"));
                String startTime = Util.null2String(detailItem.get("kssj"));
                String endTime = Util.null2String(detailItem.get("jssj"));
                if(belongDayType.equals(ClassBelongToEnum.YESTERDAY.getKey())) {
                    bcDate = DateUtil.beforeDay(bcDate, 1);
                } else if(belongDayType.equals(ClassBelongToEnum.NEXTDAY.getKey())) {
                    bcDate = DateUtil.AfterDay(bcDate, 1);
                }
                if(!"".equals(startTime) && !"".equals(endTime)) {
                    Map<String, String> itemMap = new HashMap<>();
                    itemMap.put("startTime", bcDate + " " + startTime);
                    // An end that is not after the start crosses midnight: 22:00–06:00 on day D
                    // becomes D 22:00 to D+1 06:00, and equal times make a full 24-hour span.
                    if(startTime.compareTo(endTime)>=0) {
                        itemMap.put("endTime", DateUtil.AfterDay(bcDate, 1) + " " + endTime);
                    } else {
                        itemMap.put("endTime", bcDate + " " + endTime);
                    }
                    timeRangeInfo.add(itemMap);
                }
            }
        }
        return timeRangeInfo;
    }

    /**
     * Maps item id to hsdw for every item of the given xmlx; a null hsdw becomes an empty string.
     */
    private Map<String, String> collectKqxmUnitInfo(String kqxmType) {
        Map<String, String> unitInfo = new HashMap<>();
        String sql = "select * from uf_jcl_kq_kqxm where xmlx = " + kqxmType;
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        for(Map<String, Object> map : data) {
            unitInfo.put(map.get("id").toString(), Util.null2String(map.get("hsdw")));
        }
        return unitInfo;
    }

    /**
     * Runs the same query as collectKqxmUnitInfo but keeps hsl, the count scale used in
     * createAllowanceInfo.
     */
    private Map<String, String> collectKqxmCountScaleInfo(String kqxmType) {
        Map<String, String> countScaleInfo = new HashMap<>();
        String sql = "select * from uf_jcl_kq_kqxm where xmlx = " + kqxmType;
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        for(Map<String, Object> map : data) {
            countScaleInfo.put(map.get("id").toString(), Util.null2String(map.get("hsl")));
        }
        return countScaleInfo;
    }

    /**
     * Sums up to eight xm/sc pairs on an attendance row into minutes, counting only items that
     * have a unit in jbKqxmUnitInfo; empty slots are skipped rather than ending the scan. The
     * total is rounded to the nearest minute, so 1.5 in hours plus 30 in minutes gives 120.
     */
    private Integer collectOvertimeMinutes(Map<String, Object> cqMap, Map<String, String> jbKqxmUnitInfo) {
        double minutes = 0;
        String xm = "";
        String sc = "";
        String unit = "";
        Map<String, Integer> unitToMinutes = new HashMap<>();
        unitToMinutes.put(AccountingUnitEnum.DAY.getKey(), 1440);
        unitToMinutes.put(AccountingUnitEnum.HOUR.getKey(), 60);
        unitToMinutes.put(AccountingUnitEnum.MINUTES.getKey(), 1);
        unitToMinutes.put(AccountingUnitEnum.ONCE.getKey(), 0);
        for(int i=1; i<=8; i++) {
            xm = Util.null2String(cqMap.get("xm" + i));
            sc = Util.null2String(cqMap.get("sc" + i));
            unit = Util.null2String(jbKqxmUnitInfo.get(xm));
            if(!xm.equals("") && !sc.equals("") && !unit.equals("")) {
                minutes += Double.parseDouble(sc) * unitToMinutes.get(unit);
            }
        }
        return (int) Math.round(minutes);
    }

    /**
     * Reads j1/c1 through j8/c8 as sign-in/sign-out pairs and keeps the first 16 characters of
     * each, down to the minute. A half-filled pair is skipped but reading continues, and the first
     * fully empty pair stops the scan.
     */
    private List<Map<String, String>> collectJcInfoByCq(Map<String, Object> cqMap) {
        List<Map<String, String>> jcInfoList = new ArrayList<>();
        String singIn = "";
        String signOut = "";
        for(int i=1; i<=8; i++) {
            singIn = Util.null2String(cqMap.get("j" + i));
            signOut = Util.null2String(cqMap.get("c" + i));
            if(!singIn.equals("") && !signOut.equals("")) {
                Map<String, String> itemMap = new HashMap<>();
                itemMap.put("signIn", singIn.substring(0, 16));
                itemMap.put("signOut", signOut.substring(0, 16));
                jcInfoList.add(itemMap);
            } else {
                if(singIn.equals("") && signOut.equals("")) {
                    break;
                }
            }
        }
        return jcInfoList;
    }

    /**
     * Collects item ids from xm1 to xm8 in order, stopping at the first empty slot, so ids after a
     * gap are not seen.
     */
    private List<String> collectKqxmIdsByCq(Map<String, Object> cqMap) {
        List<String> kqxmIdsWithCq = new ArrayList<>();
        String xmId = "";
        for(int i=1; i<=8; i++) {
            xmId = Util.null2String(cqMap.get("xm" + i));
            if(xmId.equals("")) {
                break;
            } else {
                kqxmIdsWithCq.add(xmId);
            }
        }
        return kqxmIdsWithCq;
    }
}
