/*
 * Grants quotas for edfffs 2 by giving every month of the cycle weight 1, so each month receives
 * an equal, cumulatively rounded share.
 */
package com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.tactics;

import java.util.Arrays;
import java.util.Map;

/**
 * 按间隔发放：周期内按月等间隔发放，每次发放相同份额
 */
public class ByIntervalPayMentWay extends AbstractHolidayGenerationWay {

    @Override
    public boolean support(int edfffs) {
        return edfffs == 2;
    }

    @Override
    protected double[] weights(Map<String, Object> rule, int months) {
        double[] weights = new double[months];
        Arrays.fill(weights, 1);
        return weights;
    }
}
