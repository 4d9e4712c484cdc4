package com.engine.common.service.impl;

import com.engine.common.service.HrmCommonService;

/**
 * Stands in for the e-cology platform class com.engine.common.service.impl.HrmCommonServiceImpl (the host is not rebuilt).
 */
public class HrmCommonServiceImpl implements HrmCommonService {
}
