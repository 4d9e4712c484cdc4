package com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.tactics;

import com.engine.jucailinkq.common.util.Utils;

import java.util.Map;

/**
 * 按间隔发放：周期内每隔 szjg 个月发放一次，每次发放相同份额
 */
public class ByIntervalPayMentWay extends AbstractHolidayGenerationWay {

    @Override
    public boolean support(int edfffs) {
        return edfffs == 2;
    }

    @Override
    protected double[] weights(Map<String, Object> rule, int months) {
        int szjg = Math.max(1, (int) Utils.convertDouble(rule.get("szjg")));
        double[] weights = new double[months];
        for (int i = 0; i < months; i += szjg) {
            weights[i] = 1;
        }
        return weights;
    }
}
