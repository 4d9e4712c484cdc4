package com.engine.jucailinkq.attendance.component.persongroup.service;

import java.util.Map;

/**
 * Scheduling results: paged query of schedule rows, repeated shift filtering, single-row
 * adjustment, and batch generation or deletion of schedule tasks.
 */
public interface SchedulingResultsService {

    /**
     * 查询数据表
     * @param paramMap
     * @return
     */
    Map<String,Object> queryDataTable(Map<String, Object> paramMap);

    /**
     * 重复班次过滤
     * @param params
     * @return
     */
    Map<String,Object> queryDataTableActualUse(Map<String,Object> params);

    /**
     * 保存调整数据
     * @param params
     * @return
     */
    Map<String,Object> saveScheduleResult(Map<String,Object> params);

    /**
     * 生成排班
     * @param params
     * @return
     */
    Map<String,Object> generateSchedule(Map<String,Object> params);

    /**
     * 删除排班任务
     * @param params
     * @return
     */
    Map<String,Object> deleteBatchSchedule(Map<String,Object> params);
}
