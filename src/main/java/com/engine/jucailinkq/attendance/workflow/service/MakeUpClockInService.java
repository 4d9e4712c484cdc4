/*
 * Declares a submission check and the getKqCycleTimeIntervalCmd lookup, both taking and returning
 * untyped parameter maps.
 */
package com.engine.jucailinkq.attendance.workflow.service;

import java.util.Map;

/**
 * @description: 补卡
 */

public interface MakeUpClockInService {
    Map<String, Object> processSubmitCheck(Map<String, Object> params);

    Map<String, Object> getKqCycleTimeIntervalCmd(Map<String, Object> params);

}
