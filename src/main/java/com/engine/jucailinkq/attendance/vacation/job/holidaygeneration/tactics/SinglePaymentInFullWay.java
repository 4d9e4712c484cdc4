/*
 * For edfffs 0, only the first month carries weight, so the whole quota is granted as one slot
 * spanning the entire cycle.
 */
package com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.tactics;

import java.util.Map;

/**
 * 一次性全额发放：每个周期开始时发放全部额度
 */
public class SinglePaymentInFullWay extends AbstractHolidayGenerationWay {

    @Override
    public boolean support(int edfffs) {
        return edfffs == 0;
    }

    @Override
    protected double[] weights(Map<String, Object> rule, int months) {
        double[] weights = new double[months];
        weights[0] = 1;
        return weights;
    }
}
