/*
 * Passes the cycle-interval request on by wrapping the parameter map in GetKqCycleTimeIntervalCmd
 * and running it through the commandExecutor inherited from Service. The command's map is returned
 * unchanged.
 */
package com.engine.jucailinkq.attendance.workflow.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.workflow.cmd.GetKqCycleTimeIntervalCmd;
import com.engine.jucailinkq.attendance.workflow.service.MakeUpClockInService;

import java.util.Map;

/**
 * @description: 补卡
 */

public class MakeUpClockInServiceImpl extends Service implements MakeUpClockInService {


    @Override
    public Map<String, Object> processSubmitCheck(Map<String, Object> params) {
        //todo 补卡相关流程验证
        return null;
    }

    @Override
    public Map<String, Object> getKqCycleTimeIntervalCmd(Map<String, Object> params) {
        return commandExecutor.execute(new GetKqCycleTimeIntervalCmd(params));
    }
}
