/*
 * Strategy contract: support selects an implementation by its edfffs code, and compute then runs
 * that implementation on the params.
 */
package com.engine.jucailinkq.attendance.vacation.job.holidaygeneration.tactics;

import java.util.Map;

/**
 * 假期额度发放方式
 */
public interface HolidayGenerationWay {
    /**
     * @param edfffs 额度发放方式
     */
    boolean support(int edfffs);

    void compute(Map<String, Object> params);
}
