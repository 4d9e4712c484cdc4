package com.engine.cube.service.impl;

import com.engine.core.impl.Service;
import com.engine.cube.service.ModeImpExpService;

/**
 * Stands in for the e-cology platform class com.engine.cube.service.impl.ModeImpExpServiceImpl (the host is not rebuilt).
 */
public class ModeImpExpServiceImpl extends Service implements ModeImpExpService {
}
