package com.engine.common.service;

/**
 * Stands in for the e-cology platform interface com.engine.common.service.HrmCommonService (the host is not rebuilt).
 */
public interface HrmCommonService {
}
