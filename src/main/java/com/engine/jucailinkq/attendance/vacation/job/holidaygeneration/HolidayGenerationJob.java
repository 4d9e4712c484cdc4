/*
 * Scheduled task that reads the form mode id for uf_jcl_kq_jqed. It packs that id, executeDate and
 * cover into one params map and runs vacation generation and then overdue handling on it.
 */
package com.engine.jucailinkq.attendance.vacation.job.holidaygeneration;

import com.engine.common.util.ServiceUtil;
import com.engine.jucailinkq.attendance.vacation.service.VocationService;
import com.engine.jucailinkq.attendance.vacation.service.impl.VocationServiceImpl;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Maps;

import java.util.Map;

import weaver.interfaces.schedule.BaseCronJob;

/**
 * Description: 假期发放定时任务，发放员工对应的假期额度
 *              同时处理在此时点过期的假期
 */
public class HolidayGenerationJob extends BaseCronJob {

    private VocationService basicsetService = ServiceUtil.getService(VocationServiceImpl.class);

    // 是否覆盖发放
    private String cover;

    // 休假发放日期
    private String executeDate;

    @Override
    public void execute() {
        Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
        String modeId = formmodeIdMap.get("uf_jcl_kq_jqed");

        Map<String, Object> params = Maps.newHashMap();
        params.put("modeId", modeId);
        // executeDate is passed as releaseDate; it can be null if the field was never set.
        params.put("releaseDate", executeDate);
        params.put("cover", cover);
        basicsetService.generateVocation(params);
        // Runs after generation on the same map, so any entries generateVocation adds to params
        // are visible here.
        basicsetService.handleOverdueVocation(params);
    }
}
