/*
 * Checks comma-separated submitted dates for one user against an attendance-cycle record's month
 * row (a.nd year, a.yf month). A detail row whose tsbm lists the user's department or one of its
 * ancestors supplies the status and cut-off time. If no detail row matches, the main row's zt and
 * gzrq/gzsj are used instead. A date is flagged with result "1" when that status is "1", or when
 * DateUtil.getBetWeenMinutes from the cut-off time to the date is positive.
 */
package com.engine.jucailinkq.attendance.workflow.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.workflow.cmd.GetEliminationsEvctionListCmd;
import com.engine.jucailinkq.attendance.workflow.service.ProcessSubmitCheckService;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

public class ProcessSubmitCheckServiceImpl extends Service implements ProcessSubmitCheckService {
    private static final Logger log = LoggerFactory.getLogger(ProcessSubmitCheckServiceImpl.class);

    @Override
    public Map<String, Object> processSubmitCheck(Map<String, Object> params) {
        String userId = Util.null2String(params.get("userId"));

        String submitDates = Util.null2String(params.get("submitDate"));
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_kqzqmc");
        Map<String,Object> resultMap=Maps.newHashMap();
        // result starts at "0" and is only ever set to "1", so a later date cannot clear a flag
        // set by an earlier one. submitDate keeps the last date that was flagged.
        resultMap.put("result","0");
        // Only one element, toArray()[0], is used below. When the set holds several ids, the set's
        // iteration order decides which one.
        Set<String> attendanceSetIdsSets = CommonUtil.getDataIds(userId, modeId, null, null);
        log.debug("attendanceSetIdsSets : {}", attendanceSetIdsSets);
        for(String submitDate : submitDates.split(",")) {
            // Cleared for each date so that the fallback check below sees only this date's
            // department match.
            resultMap.remove("closeDate");
            // getTime runs outside the try, so a date it cannot parse ends the whole call with
            // that exception instead of being logged.
            LocalDateTime localDateTime = DateUtil.getTime(submitDate);
            int year = localDateTime.getYear();
            int month = localDateTime.getMonth().getValue();
            //得到部门及上级部门集合
            String sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
            Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, userId);
            String deptid = Util.null2String(departMentMap.get("departmentid"));
            String pdeptids = "";
            try {
                // pdeptids becomes the user's own department followed by the text
                // getAllParentDepartId returns. tsbm is matched within it using a comma separator.
                pdeptids = DepartmentComInfo.getAllParentDepartId(Util.null2String(departMentMap.get("departmentid")), pdeptids);
                pdeptids = deptid + pdeptids;
                log.debug("pdeptids : [{}]", pdeptids);
                sql = "select a.zt,a.ksrq,a.gzrq,a.gzsj,b.zt dtzt,b.tsbm,b.gzrq dtgzrq,b.gzsj dtgzsj from uf_jcl_kq_kqzq a left join uf_jcl_kq_kqzq_dt1 b on a.id=b.mainid where a.nd=? and a.mc=? and a.yf=?";
                // With no cycle id nothing is queried, and result stays "0".
                if(attendanceSetIdsSets.toArray().length > 0){
                    // The left join yields one row per detail row. A month with no details gives a
                    // single row with null detail columns, so tsbm is empty and the department
                    // branch is skipped.
                    List<Map<String, Object>> list = DbTools.getSqlToList(sql, year, attendanceSetIdsSets.toArray()[0], month);
                    for (Map<String, Object> dataMap : list) {
                        String tsbm = Util.null2String(dataMap.get("tsbm"));
                        String dtzt = Util.null2String(dataMap.get("dtzt"));
                        // openDate is the main row's ksrq and is set even when no department
                        // matches.
                        resultMap.put("openDate",dataMap.get("ksrq"));
                        if(!"".equals(tsbm) &&CommonUtil.ifContainStr(pdeptids, tsbm, ",")) {
                            // Joins the detail date and time with a space and appends ":00" for
                            // the seconds.
                            String gzrq = Util.null2String(dataMap.get("dtgzrq")) + " " + Util.null2String(dataMap.get("dtgzsj")) + ":00";
                            resultMap.put("closeDate",gzrq);
                            // Status "1" flags the date whatever its time. Otherwise the date is
                            // flagged only when the minute difference from the cut-off to the
                            // submitted date is positive.
                            if (dtzt.equals("1")) {
                                resultMap.put("result", "1");
                                resultMap.put("submitDate", submitDate);
                            } else if (DateUtil.getBetWeenMinutes(gzrq, submitDate, DateUtil.yyyyMMddHHmm) > 0) {
                                resultMap.put("result", "1");
                                resultMap.put("submitDate", submitDate);
                            }

                        }
                    }
                    // The main row is used only when no detail row matched. A matching detail row
                    // overrides the main row even if it did not flag the date.
                    if(resultMap.get("closeDate")==null){
                        // The main columns repeat on every joined row, so this loop re-checks the
                        // same values once per detail row.
                        for (Map<String, Object> dataMap : list) {
                            String zt = Util.null2String(dataMap.get("zt"));
                            String gzrq = Util.null2String(dataMap.get("gzrq")) + " " + Util.null2String(dataMap.get("gzsj")) + ":00";
                            resultMap.put("closeDate",gzrq);
                            if (zt.equals("1")) {
                                resultMap.put("result", "1");
                                resultMap.put("submitDate", submitDate);

                            } else if (DateUtil.getBetWeenMinutes(gzrq, submitDate, DateUtil.yyyyMMddHHmm) > 0) {
                                resultMap.put("result", "1");
                                resultMap.put("submitDate", submitDate);
                            }
                        }
                    }
                }
            }catch (Exception e){
                // Errors inside the try are logged, and the loop moves on to the next date with
                // resultMap left as it was.
                log.error("catch error :{}", e);
            }
        }
        return resultMap;
    }

    @Override
    public Map<String, Object> getEliminationsEvctionList(Map<String, Object> params) {
        // Runs GetEliminationsEvctionListCmd through the inherited commandExecutor and returns its
        // map unchanged.
        return commandExecutor.execute(new GetEliminationsEvctionListCmd(params));
    }
}
