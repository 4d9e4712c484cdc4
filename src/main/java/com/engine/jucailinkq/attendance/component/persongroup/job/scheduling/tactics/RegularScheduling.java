/*
 * Contract for cycle-type strategies, chosen by support and run through compute.
 */
package com.engine.jucailinkq.attendance.component.persongroup.job.scheduling.tactics;

import java.util.Map;

public interface RegularScheduling {
    boolean support(int cycleType);
    void compute(Map<String, Object> data);
}
