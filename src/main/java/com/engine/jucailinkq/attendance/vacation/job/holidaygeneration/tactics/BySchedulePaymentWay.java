/*
 * Grants quotas for edfffs 1 using per-month weights read from rule fields fdsc01 to fdsc12;
 * months past the twelfth keep weight 0.
 */
package com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.tactics;

import com.engine.jucailinkq.common.util.Utils;

import java.util.Map;

/**
 * 按计划发放：周期内第n个月按 fdsc01..fdsc12 的比例逐月发放额度
 */
public class BySchedulePaymentWay extends AbstractHolidayGenerationWay {

    @Override
    public boolean support(int edfffs) {
        return edfffs == 1;
    }

    @Override
    protected double[] weights(Map<String, Object> rule, int months) {
        double[] weights = new double[months];
        for (int i = 0; i < months && i < 12; i++) {
            // The two-digit key format means month index 0 reads fdsc01 and index 11 reads fdsc12.
            weights[i] = Utils.convertDouble(rule.get(String.format("fdsc%02d", i + 1)));
        }
        return weights;
    }
}
