/*
 * Scheduled job that loads each uf_jcl_kq_glpb rule row active on the execution date, adds the
 * shared values the tactics read (modeId, day, formmodeid, executeDate) to the row, and passes it
 * to every RegularScheduling whose support accepts the row's zzqlx cycle type.
 */
package com.engine.jucailinkq.attendance.component.persongroup.job.scheduling;

import com.engine.jucailinkq.attendance.component.persongroup.job.scheduling.tactics.RegularScheduling;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.common.DateUtil;
import weaver.general.Util;
import weaver.interfaces.schedule.BaseCronJob;

/**
 * 定时排班实现
 */
public class SchedulingJob extends BaseCronJob {
    private static final Logger log = LoggerFactory.getLogger(SchedulingJob.class);
    String executeDate;//执行日期,为空时取当天
    private String day;//排班天数
    /**
     * Holds the RegularScheduling implementations that Utils finds at construction; if several
     * support one type, all of them run for that row.
     */
    private List<RegularScheduling> rulers  = new Utils<>().getAllClassByInterface(RegularScheduling.class);

    @Override
    public void execute() {
        if (executeDate == null || "".equals(executeDate)){
            executeDate = DateUtil.getCurrentDate();
        }
        // A row is active when bdate is on or before the execution date and edate is strictly
        // after it.
        String sql = "select * from uf_jcl_kq_glpb where edate > ? and bdate<=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, executeDate, executeDate);
        Map<String, String>  formmodeIdMap = Utils.getFormmodeIdMap();
        String modeId     = formmodeIdMap.get("uf_jcl_kq_glpb");
        String formmodeid = formmodeIdMap.get("uf_pbjg");
        log.debug("dataList : [{}]", dataList);
        dataList.forEach(row -> {
            try {
                row.put("modeId", modeId);
                row.put("day", day);
                row.put("formmodeid", formmodeid);
                row.put("executeDate", executeDate);
                String zzqlx = Util.null2String(row.get("zzqlx"));
                for (RegularScheduling ruler:rulers){
                    if (ruler.support(Integer.valueOf(zzqlx))){
                        ruler.compute(row);
                    }
                }
            } catch (Exception e) {
                // A failing row, such as one whose empty zzqlx makes Integer.valueOf throw, is
                // logged and the other rows still run.
                log.error("catch error: [{}]", e);
            }
        });
    }

}
