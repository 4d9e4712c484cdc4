package com.engine.jucailinkq.attendance.component.britetro.service;

import java.util.Map;

/**
 * Shift list, department schedule grid and calendar schedule saving, all in the context of the
 * current user.
 */
public interface WorkRulesService {

    /** 获取班次信息列表
     * @param params
     * @return
     */
    Map<String, Object> getWorkRulesList(String params);

    /**
     * 查询部门下的排班情况
     * @param params
     * @return
     */
    Map<String, Object> getDepartSchedule(Map<String, Object> params);

    /**
     * 保存日历排班结果
     * @param map
     * @return
     */
    Map<String,Object> saveCalendarWork(Map<String, Object> map);
}
